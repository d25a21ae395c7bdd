/*
 * Gson model of a shipping pickup point: its identifier, a ClientAddress, a name, a description
 * and an optional list of business-hour entries.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOShippingPickupPoint(
        @SerializedName("Id")
        var id: String?,
        @SerializedName("Address")
        var address: ClientAddress?,
        @SerializedName("Name")
        var name: String?,
        @SerializedName("Description")
        var description: String?,
        @SerializedName("BusinessHours")
        var businessHour: List<DTOPickupPointBusinessHour>? = null
) {
    /**
     * The day is an Int that defaults to 0, so an entry without DayOfWeek cannot be told apart
     * from an explicit 0. Opening and closing times are kept as raw strings.
     */
    data class DTOPickupPointBusinessHour(
            @SerializedName("DayOfWeek")
            var day: Int = 0,
            @SerializedName("OpeningTime")
            var opening: String? = null,
            @SerializedName("ClosingTime")
            var closing: String? = null
    )
}
