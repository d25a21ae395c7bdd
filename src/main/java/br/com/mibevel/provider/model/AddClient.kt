package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body that links a client to a cart, by token, email or PIN. newClient carries the
 * edited client data when they changed.
 */
class AddClient {

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("Token")
    var token: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Pin")
    var pin: String? = null

    @SerializedName("NewClient")
    var newClient: ClientData? = null
}
