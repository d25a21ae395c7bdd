/*
 * Carries a subscription's start and next execution times from JSON as unparsed, nullable strings.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionSchedule(
        @SerializedName("StartAt")
        var start: String? = null,
        @SerializedName("NextExecution")
        var next: String? = null
)
