package br.com.mibevel.cart.model.dto

import br.com.mibevel.provider.model.OpenText
import com.google.gson.annotations.SerializedName

/**
 * Body of /cart/opentext/add: the open text with the cart it belongs to.
 */
class DTOOpenText(
        @SerializedName("CartId") var cartId: String,
        @SerializedName("OpenText") var openText: OpenText
) {
    companion object {
        fun fromOpenText(openText: OpenText, cartId: String): DTOOpenText = DTOOpenText(cartId, openText)
    }
}
