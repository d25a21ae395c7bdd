/*
 * Holds one gift item's name and image URL, as built by ProductManager.
 */
package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

data class ProductGift(
    @SerializedName("Description")
    var description: String,

    @SerializedName("Image")
    var image: String
)
