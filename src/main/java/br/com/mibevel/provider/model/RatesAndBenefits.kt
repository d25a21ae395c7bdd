/*
 * Gson model of a rate or benefit with its matched parameters.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Gson bypasses this constructor, so absent keys leave these non-null fields null.
 */
data class RatesAndBenefits
(
    @SerializedName ("Id")
    var id: String,
    @SerializedName ("Name")
    var name: String,
    @SerializedName ("Description")
    var description: String,
    @SerializedName ("MatchedParameters")
    var parameters: Map <String, String>?
)
