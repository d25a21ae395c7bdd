/*
 * Holds one product line of a subscription as read by Gson, with the SKU nested in its own DTO and
 * dates kept as raw strings.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionProduct(
        @SerializedName("SubscriptionId")
        var subscriptionId: String? = null,
        @SerializedName("Sku")
        var sku: DTOSubscriptionSku? = null,
        @SerializedName("Quantity")
        var quantity: Int = 0,
        @SerializedName("PriceAtSubscriptionDate")
        var priceAtSubscription: Float = 0f,
        @SerializedName("CreatedAt")
        var createDate: String? = null,
        @SerializedName("LastUpdate")
        var lastUpdate: String? = null,
        @SerializedName("IsSkipped")
        var skipped: Boolean = false,
        @SerializedName("Status")
        var status: String? = null
) {

}
