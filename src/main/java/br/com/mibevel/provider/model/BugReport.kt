package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Request body of a bug report sent by the user.
 */
class BugReport {

    @SerializedName("Subject")
    var subject: String? = null

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Store")
    var store: String? = null
}
