/*
 * Describes a subscription plan parsed by Gson; frequency and validity reuse other DTO classes,
 * and every field is nullable with a null default.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionPlan(
        @SerializedName("Frequency")
        var frequency: DTOSubscriptionFrequency? = null,
        @SerializedName("Validity")
        var validity: DTOSubscriptionValidity? = null,
        @SerializedName("Type")
        var type: String? = null
)
