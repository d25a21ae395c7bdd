package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The product and SKU being added to a shopping list.
 */
class ProductInCart {

    @SerializedName("ProductKey")
    var productKey: String? = null

    @SerializedName("SkuId")
    var skuId: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Price")
    var price: String? = null

    @SerializedName("Image")
    var image: String? = null
}
