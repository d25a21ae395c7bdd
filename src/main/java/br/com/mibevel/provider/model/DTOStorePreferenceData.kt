/*
 * Gson model holding the store's locale string, mapped from the JSON key Locale.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class DTOStorePreferenceData(
        @SerializedName("Locale")
        var currencyLocale: String?
)
