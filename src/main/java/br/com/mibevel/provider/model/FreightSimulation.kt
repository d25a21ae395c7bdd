package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body of a freight quote for some products to a postal code.
 */
class FreightSimulation {

    @SerializedName("Address")
    var address: ClientAddress? = null

    @SerializedName("Products")
    var products: List<CartItem>? = null
}
