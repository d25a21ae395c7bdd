/*
 * Gson wrapper for the Products array of per-SKU stock entries.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class ProductQuantity
(
    @SerializedName ("Products")
    val products: List<ProductQuantityItem>
)
