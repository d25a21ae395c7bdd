/*
 * Maps a subscription's purchase settings to and from Gson JSON, with the payment method nested as
 * its own object.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a missing JSON key leaves it null.
 */
data class DTOSubscriptionPurchaseSettings(
        @SerializedName("PurchaseDay")
        var purchaseDay: String? = null,
        @SerializedName("PaymentMethod")
        var method: DTOSubscriptionPaymentMethod? = null,
        @SerializedName("Seller")
        var seller: String? = null,
        @SerializedName("SalesChannel")
        var salesChannel: String? = null,
        @SerializedName("CycleCount")
        var cycleCount: Int? = null
)
