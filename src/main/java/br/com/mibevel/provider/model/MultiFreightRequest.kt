/*
 * Gson writes these four properties under the PascalCase keys named in SerializedName; each is
 * nullable, and a property left unset stays null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Body of /cart/multfreight/add: one freight choice per SKU.
 */
class MultiFreightRequest {

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("Freights")
    var freights: List<MultiFreightRequestItem>? = null

    @SerializedName("ReceiverName")
    var receiverName: String? = null

    @SerializedName("ReceiverDocument")
    var receiverDocument: String? = null
}
