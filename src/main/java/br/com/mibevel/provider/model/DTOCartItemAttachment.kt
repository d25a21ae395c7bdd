/*
 * Gson-mapped cart item attachment: a type code defaulting to -1, a name and a nullable list of
 * values.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOCartItemAttachment(
    @SerializedName("Type")
    var type: Int = -1,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Values")
    var values: List<DTOCartItemAttachmentValue>? = null
)
