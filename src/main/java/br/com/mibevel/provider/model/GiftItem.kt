package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A picked gift item, sent inside a GiftRequest.
 */
class GiftItem {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("SellerId")
    var sellerId: String? = null
}
