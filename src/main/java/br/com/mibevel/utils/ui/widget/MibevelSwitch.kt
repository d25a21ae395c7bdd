/*
 * A SwitchCompat whose thumb is light gray when unchecked and takes a theme-derived color when
 * checked, while the track stays gray in both states. The color id and custom color are read once
 * from XML, and every drawable state change reapplies both tint lists from the current theme.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    var switchColorId: Int? = null
    var switchCustomColor: Int? = null

    init {

        val a =
            context.obtainStyledAttributes(attrs, R.styleable.MibevelSwitch)

        // Defaults to -1 when sw_color is absent; the value is later passed to
        // UIColor.getFormattedColor together with the theme.
        switchColorId = a.getColor(R.styleable.MibevelSwitch_sw_color, -1)

        // 4 = custom color, read from sw_custom_color
        if (switchColorId == 4) {
            // Read only for id 4, and falls back to 0 without sw_custom_color.
            switchCustomColor = a.getColor(R.styleable.MibevelSwitch_sw_custom_color, 0)
        }

        a.recycle()

    }

    /**
     * Evaluated on each access; the layout editor gets a mocked theme instead of the store
     * singleton.
     */
    val theme: MibevelTheme get() = if(isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().getMibevelTheme()

    override fun drawableStateChanged() {

        super.drawableStateChanged()

        // Index 0 covers unchecked and index 1 checked, matching the order of both color arrays
        // below.
        val states = arrayOf<IntArray>(intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked))
        val thumbColors = intArrayOf(ContextCompat.getColor(context, R.color.light_gray),
            UIColor.getFormattedColor(theme, switchColorId, switchCustomColor) ?: Color.TRANSPARENT)
        val trackColors = intArrayOf(ContextCompat.getColor(context, R.color.gray),
            ContextCompat.getColor(context, R.color.gray))

        DrawableCompat.setTintList(DrawableCompat.wrap(this.thumbDrawable), ColorStateList(states, thumbColors))

        DrawableCompat.setTintList(DrawableCompat.wrap(this.trackDrawable), ColorStateList(states, trackColors))


    }

}
