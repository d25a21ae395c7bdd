package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The items picked in one gift group of a cart.
 */
class GiftRequest {

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("GiftId")
    var giftId: String? = null

    @SerializedName("Items")
    var items: List<GiftItem>? = null
}
