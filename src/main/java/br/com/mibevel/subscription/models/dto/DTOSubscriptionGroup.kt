/*
 * Carries one subscription group as Gson reads it from JSON: customer, items, plan, profile,
 * address, schedule and float totals. The skipped flag and status are stored in nullable private
 * fields, and public properties supply defaults when the JSON omits them.
 */
package br.com.mibevel.subscription.models.dto

import br.com.mibevel.provider.model.ClientAddress

import com.google.gson.annotations.SerializedName

class DTOSubscriptionGroup(
        @SerializedName("CustomerId")
        var customerId: String? = null,
        @SerializedName("OrderGroup")
        var id: String? = null,
        @SerializedName("Items")
        var products: List<DTOSubscriptionProduct>? = null,
        @SerializedName("Plan")
        var plan: DTOSubscriptionPlan? = null,
        @SerializedName("CustomerProfile")
        var profile: DTOCustomerProfile? = null,
        @SerializedName("ShippingAddress")
        var shipping: ClientAddress? = null,
        @SerializedName("AccountName")
        var accountName: String? = null,
        @SerializedName("PurchaseSettings")
        var purchase: DTOSubscriptionPurchaseSettings? = null,
        @SerializedName("Schedule")
        var schedule: DTOSubscriptionSchedule? = null,
        @SerializedName("TotalValue")
        var total: Float = 0f,
        @SerializedName("TotalItems")
        var totalItems: Float = 0f,
        @SerializedName("TotalShipping")
        var totalShipping: Float = 0f,
        @SerializedName("TotalDiscounts")
        var totalDiscounts: Float = 0f,
    @SerializedName("IsSkipped")
    private var mSkipped: Boolean? = null,
    @SerializedName("NextPurchaseDate")
    var nextPurchase: String? = null,
    @SerializedName("Status")
    private var mStatus: DTOSubscriptionGroup.Status? = null
){

    /**
     * Reads false when IsSkipped is absent or null; setting it stores the value back into the
     * serialized field.
     */
    var skipped
        get() = mSkipped ?: false
        set(value){mSkipped = value}

    /**
     * A missing or null Status reads as CANCELED; for example, a JSON object with no Status key
     * yields CANCELED here.
     */
    var status
        get() = mStatus ?: DTOSubscriptionGroup.Status.CANCELED
        set(value){mStatus = value}

    /**
     * Gson matches these constants to the exact uppercase strings in the Status field.
     */
    enum class Status {
        @SerializedName("ACTIVE")       ACTIVE,
        @SerializedName("CANCELED")     CANCELED,
        @SerializedName("PAUSED")       PAUSED
    }
}
