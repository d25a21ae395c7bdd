/*
 * Gson model pairing an optional AppName with a required AppPayload of type AppPayLoad.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DigitalsPaymentInfo(
        @SerializedName("AppName") val appName: String? = null,
        @SerializedName("AppPayload") val appPayload: AppPayLoad
)
