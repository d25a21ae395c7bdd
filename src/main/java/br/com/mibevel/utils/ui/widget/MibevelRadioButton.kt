/*
 * Tints a radio button's circle with one color while checked and another while unchecked. Each
 * color is a pair of a color type and an optional custom color, resolved through UIColor against
 * the store theme. XML sets rb_color for both states first, then the checked and unchecked
 * attributes, so the specific ones win. Each setter rebuilds the tint at once, and nothing is
 * tinted below Lollipop.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.radioButtonStyle) : RadioButton(context, attrs, defStyle) {

    /**
     * Falls back to the mocked theme when the store has none, so color resolution always has a
     * theme.
     */
    private val theme: MibevelTheme by WeakLazy {
        if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        }
    }

    /**
     * These defaults are set before init runs, so they apply when no XML color attributes are
     * given.
     */
    var checkedColor: Pair<Int, Int?> = Pair(1, null)
    var uncheckedColor: Pair<Int, Int?> = Pair(4, ContextCompat.getColor(context, R.color.text_default))

    init {
        attrs?.also {
            val attr = context.theme.obtainStyledAttributes(it,
                R.styleable.MibevelRadioButton, defStyle, 0)
            try {
                // Applied before the state-specific attributes so they can override it.
                applyColor(attr, R.styleable.MibevelRadioButton_rb_color, R.styleable.MibevelRadioButton_rb_custom_color) { colorType, customColor ->
                    setColor(colorType, customColor)
                }
                applyColor(attr, R.styleable.MibevelRadioButton_rb_color_checked, R.styleable.MibevelRadioButton_rb_custom_color_checked) { colorType, customColor ->
                    setCheckedColor(colorType, customColor)
                }
                applyColor(attr, R.styleable.MibevelRadioButton_rb_color_unchecked, R.styleable.MibevelRadioButton_rb_custom_color_unchecked) { colorType, customColor ->
                    setUncheckedColor(colorType, customColor)
                }
            } finally {
                attr.recycle()
            }
        }
    }

    /**
     * Calls updateButtonColor twice, once through each setter.
     */
    @JvmOverloads
    fun setColor(color: Int, customColor: Int? = null) {
        setCheckedColor(color, customColor)
        setUncheckedColor(color, customColor)
    }

    @JvmOverloads
    fun setCheckedColor(color: Int, customColor: Int? = null) {
        checkedColor = Pair(color, customColor)
        updateButtonColor()
    }

    @JvmOverloads
    fun setUncheckedColor(color: Int, customColor: Int? = null) {
        uncheckedColor = Pair(color, customColor)
        updateButtonColor()
    }

    private fun updateButtonColor() {
        // buttonTintList only exists from Lollipop on, so older devices keep the default button
        // look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        val defaultColor = ContextCompat.getColor(context, R.color.text_default)
        // The first entry matches checked buttons, and the negated state matches every unchecked
        // one.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        // A null result from UIColor falls back to the text_default color for that state.
        val colorList = intArrayOf(
            UIColor.getFormattedColor(theme, checkedColor.first, checkedColor.second) ?: defaultColor,
            UIColor.getFormattedColor(theme, uncheckedColor.first, uncheckedColor.second) ?: defaultColor)

        buttonTintList = ColorStateList(states, colorList)
    }

    /**
     * Does nothing unless the color type attribute is present. The custom color is passed only
     * when its own attribute is set, and null otherwise.
     */
    private inline fun applyColor(attr: TypedArray, normalColor: Int, customColor: Int, colorSetter: (colorType: Int, customColor: Int?) -> Unit) {
        if (!attr.hasValue(normalColor)) {
            return
        }

        val color = attr.getInt(normalColor, 1)
        val custom = if (attr.hasValue(customColor)) {
            attr.getInt(customColor, 0)
        } else {
            null
        }

        colorSetter(color, custom)
    }
}
