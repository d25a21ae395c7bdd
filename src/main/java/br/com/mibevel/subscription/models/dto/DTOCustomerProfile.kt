/*
 * Holds customer identity and contact fields that Gson maps from capitalized JSON keys; every
 * field is nullable and defaults to null.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOCustomerProfile(
        @SerializedName("UserId")
        var userId: String? = null,
        @SerializedName("ProfileId")
        var profileId: String? = null,
        @SerializedName("Name")
        var name: String? = null,
        @SerializedName("Email")
        var email: String? = null,
        @SerializedName("Phone")
        var phone: String? = null
)
