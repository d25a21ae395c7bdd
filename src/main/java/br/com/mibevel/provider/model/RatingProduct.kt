/*
 * Gson model of a product rating: average score and number of ratings.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class RatingProduct
(
    @SerializedName ("Average")
    var Average: Float? = null,
    @SerializedName ("Count")
    var Count: Int?     = null
)
