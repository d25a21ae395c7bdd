package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Body of /search/product/callme: mail the client when the SKU is back in stock.
 */
class NotifyMe {

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("SkuId")
    var skuId: String? = null
}
