/*
 * Gson model of one SKU's stock at a warehouse and dock, with available, total and reserved
 * quantities and the channels it serves.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * availableQuantity is the only mutable non-null count, 0 when absent; timeToRefill is Any, so
 * Gson yields whatever JSON type arrives, such as a map for an object.
 */
data class ProductQuantityItem
(
    @SerializedName ("dockId")
    val dockId: String? = null,
    @SerializedName ("availableQuantity")
    var availableQuantity: Int = 0,
    @SerializedName ("totalQuantity")
    val totalQuantity: Int? = null,
    @SerializedName ("isUnlimited")
    val isUnlimited: Boolean? = null,
    @SerializedName ("warehouseId")
    val warehouseId: String? = null,
    @SerializedName ("reservedQuantity")
    val reservedQuantity: Int? = null,
    @SerializedName ("deliveryChannels")
    val deliveryChannels: List<String>? = null,
    @SerializedName ("timeToRefill")
    val timeToRefill: Any? = null,
    @SerializedName ("salesChannel")
    val salesChannel: List<String>? = null,
    @SerializedName ("skuId")
    val skuId: String? = null
)
