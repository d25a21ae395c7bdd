package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The extended warranty bought with a product.
 */
class ExtendedWarrantyValue {

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Price")
    var price: Float = 0f
}
