/*
 * Gson model of a digital payment's Status; it defaults to the string waiting.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DigitalPaymentStatus(
        @SerializedName("Status") val status: String = "waiting"
)
