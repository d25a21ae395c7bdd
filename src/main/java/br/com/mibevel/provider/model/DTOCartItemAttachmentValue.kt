/*
 * Holds one Name/Value pair of a cart item attachment that Gson maps from JSON; both strings may
 * be null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOCartItemAttachmentValue(
        @SerializedName("Name") var name: String? = null,
        @SerializedName("Value") var value: String? = null
)
