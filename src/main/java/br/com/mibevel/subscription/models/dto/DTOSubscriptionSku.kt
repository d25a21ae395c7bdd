/*
 * Describes a subscription's SKU for Gson, reusing the provider Image model for its images list.
 */
package br.com.mibevel.subscription.models.dto

import br.com.mibevel.provider.model.Image
import com.google.gson.annotations.SerializedName

data class DTOSubscriptionSku(
        @SerializedName("Id")
        var id: String? = null,
        @SerializedName("Name")
        var name: String? = null,
        @SerializedName("Images")
        var images: List<Image>? = null
)
