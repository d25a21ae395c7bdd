package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body of the login, PIN and password calls; each call fills only what it needs.
 */
class LoginBody {

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("Pin")
    var pin: String? = null

    @SerializedName("Token")
    var token: String? = null
}
