/*
 * Maps sales channel text and image fields from JSON through Gson keys; every field is nullable,
 * and the JSON key Content fills description.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class SalesChannelConfig(

    @SerializedName("Title")
    var title: String?,

    @SerializedName("SubTitle")
    var subtitle: String?,

    @SerializedName("Image")
    var image: String?,

    @SerializedName("Content")
    var description: String?,

    @SerializedName("ShortDescription")
    var shortDescription: String?,

    @SerializedName("ButtonName")
    var button: String?

)
