package br.com.mibevel.cart.model.dto

import br.com.mibevel.provider.model.DTOProductSubscription
import com.google.gson.annotations.SerializedName

/**
 * Body of /cart/subscription/set and /unset; unset sends no frequency.
 */
class DTOSetCartItemSubscription(
        @SerializedName("CartId") var cartId: String,
        @SerializedName("UniqueId") var itemUid: String?
) {
    @SerializedName("SelectedFrequency")
    var selected: DTOProductSubscription.Item? = null
}
