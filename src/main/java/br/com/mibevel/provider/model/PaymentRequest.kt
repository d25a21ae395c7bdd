/*
 * Carries a cart id with the payments and gift cards to apply; both lists are nullable and start
 * null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Body of /cart/payment/set.
 */
class PaymentRequest {

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("Payments")
    var payments: List<AddPayment>? = null

    @SerializedName("GiftCards")
    var giftCards: List<GiftCard>? = null
}
