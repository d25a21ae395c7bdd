/*
 * Gson model of a subscription's frequency options, read from AvailableFrequencies as Key/Name
 * pairs.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

open class DTOProductSubscription(
        @SerializedName("AvailableFrequencies") var options: List<Item>? = null
) {
    /**
     * Every field defaults to null, so the class can be built with no arguments.
     */
    data class Item(
            @SerializedName("Key")
            var id: String? = null,
            @SerializedName("Name")
            var value: String? = null
    )
}
