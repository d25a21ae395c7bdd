package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the product rating requests: which product and which page of reviews.
 */
class ProductRatings {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Page")
    var page: Int = 0
}
