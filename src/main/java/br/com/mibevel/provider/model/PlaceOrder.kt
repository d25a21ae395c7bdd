/*
 * Names the cart to order and the credit cards to pay with; both start null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Body of /cart/placeorder.
 */
class PlaceOrder {

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("CreditCards")
    var creditCards: List<CreditCard>? = null
}
