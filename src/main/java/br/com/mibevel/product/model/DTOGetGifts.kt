/*
 * Request body for the gift lookup; Gson writes the fields under the keys Id, Quantity and
 * SellerId.
 */
package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

data class DTOGetGifts(
    @SerializedName("Id")
    var id: String,

    @SerializedName("Quantity")
    var quantity: Int,

    @SerializedName("SellerId")
    var sellerId: String
)
