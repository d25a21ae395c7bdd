/*
 * Maps an integer color id to a MibevelColor, either by reading the matching color from a
 * MibevelTheme or by building one from an ARGB int, and getFormattedColor turns that result into
 * the formattedColor Int.
 */
package br.com.mibevel.utils.ui

import android.graphics.Color

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme

object UIColor {
    /**
     * Mibevel Actions Color
     */
    const val MIBEVEL: Int = 0
    const val PRIMARY: Int = 1
    const val SECONDARY: Int = 2
    const val BUY: Int = 3
    const val CUSTOM: Int = 4
    const val TRANSPARENT: Int = 5
    const val PRICE: Int = 6
    const val DETAIL: Int = 7

    /**
     * A null or unrecognised colorId returns null, and so does CUSTOM when customColor is null.
     */
    @JvmOverloads
    fun getMibevelColor(theme: MibevelTheme, colorId: Int?, customColor: Int? = 0): MibevelColor? {
        return when (colorId) {
            MIBEVEL -> theme.mibevelColor
            PRIMARY -> theme.getButtonPrimaryColor()
            SECONDARY -> theme.getButtonSecondaryColor()
            BUY -> theme.getBuyButtonColor()
            // A fresh MibevelColor with only alpha set to zero; the other channels keep their
            // defaults.
            TRANSPARENT -> MibevelColor().apply { a = 0.0f }
            PRICE -> theme.getPriceLabelColor()
            DETAIL -> theme.getDetailColor()
            CUSTOM -> customColor?.let {
                MibevelColor().also {
                    it.r = Color.red(customColor)
                    it.g = Color.green(customColor)
                    it.b = Color.blue(customColor)
                    // Alpha is scaled to 0..1 by dividing by 255 (inner it is 255), for example
                    // alpha 128 gives about 0.502, while r, g and b stay as 0..255 ints.
                    it.a = 255.let { Color.alpha(customColor).toFloat() / it }
                }
            }
            else -> null
        }
    }

    @JvmOverloads
    fun getFormattedColor(theme: MibevelTheme, colorId: Int?, customColor: Int? = 0): Int? {
        return getMibevelColor(theme, colorId, customColor)?.formattedColor
    }
}
