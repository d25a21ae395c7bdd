/*
 * An image view that tints its image with a color filter, using a color resolved by UIColor from a
 * color type and an optional custom color. The type and the custom color come from XML attributes
 * or from setColor, which re-tints at once.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Stays -1 when no color attribute is set.
     */
    var colorId = -1
    var customColor: Int? = null

    init {
        attrs?.also {
            val mTyped = context.theme.obtainStyledAttributes(it, R.styleable.MibevelImageView, defStyle, 0)
            try {
                colorId = mTyped.getInteger(R.styleable.MibevelImageView_im_color, -1)
                // A custom color is only read for color type 4
                if (colorId == 4)
                    customColor = mTyped.getInteger(R.styleable.MibevelImageView_im_custom_color, 0)
            } finally {
                mTyped.recycle()
            }
        }

        tintImage(customColor)
    }

    fun setColor(color: Int, @ColorInt custom: Int? = null) {
        this.colorId = color
        this.customColor = custom
        tintImage(custom)
    }

    private val mibevelTheme: MibevelTheme
        get() = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme

    private fun tintImage(@ColorInt color: Int? = null) {
        // When UIColor returns null, setColorFilter is skipped and any earlier filter stays in
        // place.
        UIColor.getFormattedColor(mibevelTheme, colorId, color)?.also {
            setColorFilter(it)
        }
    }
}
