/*
 * Wraps the list of sales channels Gson reads from SalesChannels.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class SalesChannelList {

    @SerializedName("SalesChannels")
    var salesChannels: List<SalesChannel>? = null
}
