/*
 * Wraps a response code and message and turns the code into one of three postal code outcomes.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

data class ResponseMessageSwlModel(
        @SerializedName("Code")private val code: Int,
        @SerializedName("Message") var message: String) {

    // The getter always derives the value from the response code
    var codeDescription: ResponsePostalCode = ResponsePostalCode.VALID
        get() = when (code) {
            // Only 200 gives VALID; 404 marks the postal code invalid, and 503 or any other code,
            // such as 500, gives NOTAVAILABLEPOSTALCODE.
            200 -> ResponsePostalCode.VALID
            503 -> ResponsePostalCode.NOTAVAILABLEPOSTALCODE
            404 -> ResponsePostalCode.INVALIDPOSTALCODE
            else -> ResponsePostalCode.NOTAVAILABLEPOSTALCODE
        }

    companion object {
        enum class ResponsePostalCode {
            NOTAVAILABLEPOSTALCODE,
            INVALIDPOSTALCODE,
            VALID
        }
    }

}
