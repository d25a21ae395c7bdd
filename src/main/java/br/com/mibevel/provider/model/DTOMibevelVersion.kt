/*
 * Maps version, title and message from lowercase JSON keys, with no default values; each may be
 * null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOMibevelVersion(
        @SerializedName("version") var version: String?,
        @SerializedName("title") var title: String?,
        @SerializedName("message") var message: String?
)
