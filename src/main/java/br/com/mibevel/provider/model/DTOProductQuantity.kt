/*
 * Gson model that carries a list of SKU identifiers under the JSON key skuIds.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOProductQuantity(
        @SerializedName("skuIds") var skuList: List<String>
)
