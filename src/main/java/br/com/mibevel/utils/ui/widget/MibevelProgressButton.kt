/*
 * Draws progress on top of a button as a color layer that grows from the left edge as progress
 * moves from min to max. update() stores the current background, and the progress setter stacks
 * the color layer over that stored drawable, so update must have run before progress is set. The
 * layer color is either the theme's loading color or, failing that, the button color lightened.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import br.com.mibevel.utils.ui.R
import kotlin.math.min

class MibevelProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle) : MibevelButton(context, attrs, defStyleAttr) {

    /**
     * Snapshot taken in update(); it is restored whenever progress is at or below min.
     */
    private var realBackground: Drawable? = null

    private var useThemeLoadingColor = false

    var min = 0

    var max = 100

    /**
     * Example: min 0, max 100, progress 25 and a measured width of 400 give percentage 0.75 and
     * distance 300, so the color covers the left 100 pixels. The width comes from measuredWidth,
     * so it is 0 before measuring and the inset is then 0.
     */
    var progress: Int = 0
        set(value) {
            field = value

            if (value <= min) {
                background = realBackground
                return
            }

            // The loading color covers the button from the left in proportion to the progress
            val drawable = LayerDrawable(arrayOf(realBackground, createColorDrawable())).apply {
                val progressDistance = value - min
                val total = (max - min).toFloat()
                val percentage = 1 - (progressDistance / total)
                val distance = (measuredWidth * percentage).toInt()

                // Insets layer 1, the color, from the right only, leaving the real background
                // fully visible under the uncovered part.
                setLayerInset(1, 0, 0, distance, 0)
            }

            background = drawable
        }

    init {
        attrs?.also {
            val array = context.theme.obtainStyledAttributes(it, R.styleable.MibevelProgressButton, 0, 0)

            try {
                useThemeLoadingColor = array.getBoolean(R.styleable.MibevelProgressButton_btn_useThemeLoadingColor, false)
                min = array.getInt(R.styleable.MibevelProgressButton_android_min, 0)
                max = array.getInt(R.styleable.MibevelProgressButton_android_max, 100)
            } finally {
                array.recycle()
            }
        }
    }

    override fun update() {
        super.update()

        // Taken after super.update() so the snapshot holds the background that update applied.
        realBackground = background
    }

    private fun createColorDrawable(): ColorDrawable {
        val placeOrderLoadingColor = if (useThemeLoadingColor) {
            theme.getPlaceOrderLoadingColor()
        } else {
            null
        }
        // Without a usable theme color, the button color lightened by 20% is used
        val finalColor = if (placeOrderLoadingColor == null || placeOrderLoadingColor.r == 255 && placeOrderLoadingColor.g == 255 && placeOrderLoadingColor.b == 255) {
            backgroundColor.clone().apply {
                val opacity = 0.2f
                val oposite = 1 - opacity
                val alpha = 255 * opacity

                r = min(255, (r * oposite + alpha).toInt())
                g = min(255, (g * oposite + alpha).toInt())
                b = min(255, (b * oposite + alpha).toInt())
            }
        } else {
            placeOrderLoadingColor
        }
        return ColorDrawable(finalColor.getFormattedColor())
    }
}
