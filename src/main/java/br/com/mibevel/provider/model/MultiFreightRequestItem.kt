/*
 * One SKU's freight choice inside MultiFreightRequest, built with a single constructor call; any
 * of its four values may be null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class MultiFreightRequestItem(
    @SerializedName("SkuId")
    var skuId: String?,
    @SerializedName("FreightId")
    var freightId: String?,
    @SerializedName("DeliveryWindow")
    var deliveryWindow: DeliveryWindow?,
    @SerializedName("PickupPointId")
    var pickupPointId: String?
)
