/*
 * One input field of an available attachment; the MaxCaracters key is read as a string, not as a
 * number.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class DTOCartItemAvailableAttachmentField (

        @SerializedName("Name") var name: String? = null,
        @SerializedName("MaxCaracters") var maxCharacter: String? = null
)
