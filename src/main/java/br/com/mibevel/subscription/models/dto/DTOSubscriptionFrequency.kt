/*
 * Gson-mapped interval count and periodicity; the JSON key Periodicity fills the property name.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionFrequency(
        @SerializedName("Interval")
        var interval: Int? = null,
        @SerializedName("Periodicity")
        var name: String? = null
)
