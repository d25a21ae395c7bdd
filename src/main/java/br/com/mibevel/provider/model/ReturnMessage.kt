package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Generic reply of the favorite and bug report endpoints.
 */
class ReturnMessage {

    @SerializedName("Success")
    var success: Boolean = false

    @SerializedName("Message")
    var message: String? = null
}
