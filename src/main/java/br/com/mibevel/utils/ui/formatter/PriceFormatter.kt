/*
 * Formats Float amounts as currency text for the locale from LocaleHelper.getCurrency, with a free
 * label for zero or without the symbol on request; the overloads that take a Context just forward
 * to the ones that do not.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.DecimalFormat
import java.text.NumberFormat

object PriceFormatter {

    @JvmStatic
    @Deprecated("Does not neeed context anymore", ReplaceWith("PriceFormatter.format(value)", "br.com.mibevel.utils.ui.formatter.PriceFormatter"))
    fun format(context: Context, value: Float): String {
        return format(value)
    }

    @JvmStatic
    fun format(value: Float): String {
        val currency = LocaleHelper.getCurrency()
        val currencyInstance = NumberFormat.getCurrencyInstance(currency)

        // Inserts a space after the currency symbol (after the minus sign too for negative values)
        return if (value >= 0) {
            StringBuilder(currencyInstance.format(value))
                    .insert(currencyInstance.currency.getSymbol(currency).length, " ")
                    .toString()
        } else {
            StringBuilder(currencyInstance.format(value))
                    .insert(currencyInstance.currency.getSymbol(currency).length + 1, " ")
                    .toString()
        }
    }

    @JvmStatic
    fun formatWithFree(context: Context, value: Float): String {
        // Only an exact zero, -0f included, gets the free label; any other amount is formatted
        // with the symbol.
        return if (value == 0f) {
            context.getString(R.string.label_free)
        } else {
            format(value)
        }
    }

    @JvmStatic
    @Deprecated("Does not neeed context anymore", ReplaceWith("PriceFormatter.format(value,currency)", "br.com.mibevel.utils.ui.formatter.PriceFormatter"))
    fun format(context: Context, value: Float, currency: Boolean): String {
        return format(value, currency)
    }

    @JvmStatic
    fun format(value: Float, currency: Boolean): String {
        return if (currency) {
            format(value)
        } else {
            val format = NumberFormat.getCurrencyInstance(LocaleHelper.getCurrency()) as DecimalFormat
            // Clearing the positive prefix drops the symbol from non-negative amounts only, and
            // this path inserts no space.
            format.positivePrefix = ""
            format.format(value)
        }
    }

}
