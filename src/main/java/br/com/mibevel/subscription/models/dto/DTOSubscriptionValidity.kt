/*
 * Holds a subscription's validity window, begin and end, as nullable strings read from JSON.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionValidity(
        @SerializedName("Begin")
        var begin: String? = null,
        @SerializedName("End")
        var end: String? = null
)
