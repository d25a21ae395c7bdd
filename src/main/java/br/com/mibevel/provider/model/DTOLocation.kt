/*
 * Holds latitude, longitude and Cep as read-only values, and any of them may be null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOLocation(
        @SerializedName("Latitude") val latitude: Double? = null,
        @SerializedName("Longitude") val longitude: Double? = null,
        @SerializedName("Cep") val cep: String? = null
)
