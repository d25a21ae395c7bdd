package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * One client review of a product, listed by ProductRatingAdapter.
 */
class ProductRating {

    @SerializedName("Name")
    var name: String? = null

    /**
     * Stars given, from 0 to 5.
     */
    @SerializedName("Rating")
    var rating: Float = 0f

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Text")
    var text: String? = null

    /**
     * ISO 8601, as the other dates of the API.
     */
    @SerializedName("Date")
    var date: String? = null
}
