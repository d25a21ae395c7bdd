/*
 * Builds the app Locale from the stored region setting, falling back to pt-BR when it is absent or
 * empty. It also builds a currency locale from store preference data, falling back to that region
 * locale, and turns it into an ISO currency code.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import java.util.Currency
import java.util.Locale

object LocaleHelper {
    @JvmStatic
    @Deprecated("Does not need context anymore", ReplaceWith("LocaleHelper.get()", "br.com.mibevel.utils.ui.helper.LocaleHelper"))
    fun get(context: Context): Locale {
        return LocaleHelper.get()
    }

    @JvmStatic
    fun get(): Locale {
        val regionConfig = StoreConfig.getString(ConfigurationEnum.region)
        if (!regionConfig.isNullOrEmpty()) {
            // Region is read by position: characters 0-1 are the language and 3-4 the country, so
            // "en-US" gives Locale("en", "US").
            val language = regionConfig.substring(0, 2)
            val country = regionConfig.substring(3, 5)
            return Locale(language, country)
        }

        return Locale("pt", "BR")
    }

    @JvmStatic
    fun getCurrency(): Locale {
        val currencyLocale = StoreConfig.getStorePreferenceData()?.currencyLocale

        return if (currencyLocale == null) {
            LocaleHelper.get()
        } else {
            // Only a five-character value is parsed the same way; any other length, or an
            // exception while parsing, falls back to get().
            if(currencyLocale.length == 5) {
                var locale: Locale? = null

                try {
                    val language = currencyLocale.substring(0, 2)
                    val country = currencyLocale.substring(3, 5)
                    locale = Locale(language, country)
                } catch (ignored: Exception) {}

                locale ?: LocaleHelper.get()
            } else {
                LocaleHelper.get()
            }
        }

    }

    @JvmStatic
    fun getCurrencyByLocale(): String {
        // Currency.getInstance maps the locale's country to its ISO 4217 code, so pt-BR yields
        // BRL.
        return Currency.getInstance(LocaleHelper.getCurrency()).currencyCode ?: "BRL"
    }
}
