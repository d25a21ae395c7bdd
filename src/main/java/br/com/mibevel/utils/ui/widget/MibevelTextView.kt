/*
 * A text view whose text color, and optionally its compound drawables' tint, come from a color id
 * plus a custom color resolved by UIColor.getFormattedColor against the theme. Attributes are read
 * in init, and a label_type preset then overrides the XML color through setColor. setColor and
 * checkAndTintTextAndDrawables both end in updateDrawableColor, which re-submits the current
 * drawables to the overridden setCompoundDrawables so they match the text color.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.setStyle

open class MibevelTextView : AppCompatTextView {

    // id da cor ou de determinado label (search, legal, header)
    private var colorId: Int = -1

    /**
     * Holds label_type from XML; -1 when absent, which reaches the else branch in init.
     */
    internal var type: Int = -1

    // custom color usada somente quando o parâmetro color é o valor MibevelUIColor.CUSTOM (4)
    private var customColor: Int? = null

    /**
     * When false, setCompoundDrawables passes drawables through untouched and updateDrawableColor
     * does nothing.
     */
    private var tintDrawable: Boolean = false

    private val theme: MibevelTheme by WeakLazy {
        if(isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().getMibevelTheme()
    }

    @get:ColorInt
    private val color get() = UIColor.getFormattedColor(theme, colorId, customColor) ?: ContextCompat.getColor(context, R.color.text_default)

    /**
     * Without attributes init never runs, so colorId stays -1, drawables are never tinted and the
     * text is black.
     */
    constructor(context: Context) : super(context) {
        setTextColor(Color.BLACK)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }


    private fun init(attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.MibevelTextView, 0, 0).apply {

            var bold = false
            var font = false

            // Attributes are captured before recycle in finally, and styling happens afterwards,
            // so the array is released even if a read throws.
            try {

                type = getInteger(R.styleable.MibevelTextView_label_type, -1)
                bold = getBoolean(R.styleable.MibevelTextView_bold, false)
                font = getBoolean(R.styleable.MibevelTextView_custom_font, false)
                tintDrawable = getBoolean(R.styleable.MibevelTextView_txt_tint_drawable, false)
                colorId = getInteger(R.styleable.MibevelTextView_tv_color, -1)

                if (colorId == 4)
                    customColor =
                            getInteger(R.styleable.MibevelTextView_tv_custom_color, -1)


            } finally {
                recycle()
            }

            // bold is ignored unless custom_font is true.
            if(font) {
                setBold(bold)
            }

            // label_type selects a preset color
            when (type) {
                // Each preset replaces the XML color: type 0, for example, calls setColor(4, gray)
                // and discards tv_color and tv_custom_color. Any other type, including -1 and 3,
                // keeps the XML color and applies it only when it resolves to non-null.
                0 -> setColor(4, ContextCompat.getColor(context, R.color.gray))
                1 -> {
                    setColor(6)
                }
                2 -> setColor(4, Color.BLACK)
                4 -> {
                    setColor(6)
                }
                5 -> {
                    setColor(1)
                }
                6 -> setColor(4, Color.BLACK)
                7 -> setColor(1)
                else -> checkAndTintTextAndDrawables()
            }

        }
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {

        // While the superclass constructor runs, this field still holds false, so drawables set
        // from XML pass through untinted until updateDrawableColor re-submits them.
        if(!tintDrawable) {
            super.setCompoundDrawables(left, top, right, bottom)
            return
        }

        val color = UIColor.getFormattedColor(theme, colorId,
            customColor) ?: ContextCompat.getColor(context, R.color.text_default)
        // Each non-null drawable gets an SRC_IN filter, so only its shape remains, drawn in the
        // text color; null slots stay null.
        super.setCompoundDrawables(
            tintDrawableIfNotNull(left, color),
            tintDrawableIfNotNull(top, color),
            tintDrawableIfNotNull(right, color),
            tintDrawableIfNotNull(bottom, color)
        )
    }

    fun setBold(isBold: Boolean) {
        setStyle(isBold)
    }

    @JvmOverloads
    fun setColor(uiColor: Int, @ColorInt customColor: Int? = null) {
        colorId = uiColor
        this.customColor = customColor

        setTextColor((UIColor.getFormattedColor(theme, colorId, this.customColor)
            ?: ContextCompat.getColor(context, R.color.text_default)))

        updateDrawableColor()
    }

    private fun checkAndTintTextAndDrawables() {

        UIColor.getFormattedColor(theme, colorId, customColor)?.let {
            setTextColor(it)
            updateDrawableColor()
        }

    }

    private fun tintDrawableIfNotNull(drawable: Drawable?, @ColorInt color: Int): Drawable? {

        var wrap: Drawable? = null

        drawable?.run {
            // mutate keeps the filter from reaching other drawables that share this one's constant
            // state.
            wrap = mutate()
            wrap!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        return wrap

    }

    private fun updateDrawableColor() {

        val drawables = compoundDrawables

        // Re-setting the current drawables routes them through the override above, which retints
        // them.
        if (drawables.size >= 4 && tintDrawable)
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

}
