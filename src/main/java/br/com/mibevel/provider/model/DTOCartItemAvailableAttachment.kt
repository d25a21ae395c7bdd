/*
 * Describes an attachment that a cart item can take, read by Gson from JSON keys that start with a
 * capital letter.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class DTOCartItemAvailableAttachment(

        @SerializedName("Id") var id: Int = -1,
        @SerializedName("Name") var name: String? = null,
        @SerializedName("Required") var required: Boolean = false,
        @SerializedName("Fields") var fields: List<DTOCartItemAvailableAttachmentField>? = null

)
