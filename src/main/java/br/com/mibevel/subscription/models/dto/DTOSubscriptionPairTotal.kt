/*
 * Gson-mapped pair of an identifier and a float value, which defaults to zero.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionPairTotal(
        @SerializedName("Id")
        var id: String? = null,
        @SerializedName("Value")
        var value: Float = 0f
)
