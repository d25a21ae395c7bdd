/*
 * A themed AppCompatButton that takes its shape, fill style and color from XML attributes, from a
 * legacy numeric type or from setters, and then rebuilds its look in update(). Construction reads
 * the attributes, lets the store-wide UI format adjust a ROUND shape, and calls update(). Each
 * setter changes one field and calls update() again. Colors are resolved by UIColor against a
 * theme fetched lazily from StoreTheme. On Lollipop and later the background is a tinted drawable
 * resource, wrapped in a ripple when bordered; below that it is built from GradientDrawables in a
 * pressed/unpressed StateListDrawable.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.utils.UIFormat
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

/**
 * init calls the open update(), so an override in a subclass runs before that subclass's own
 * properties are initialized.
 */
@Suppress("LeakingThis")
open class MibevelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Computed on first access through WeakLazy. The layout editor always gets the mocked theme,
     * and at runtime the mocked theme is used when the store has no theme set.
     */
    protected val theme by WeakLazy<MibevelTheme> {
        if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
    }

    /**
     * Legacy codes that each pack a format, a color id and a fill into one value; decodeOldType
     * unpacks them. Zero is the attribute default and means no legacy type.
     */
    object Type {
        const val ROUND_BUY = 2
        const val ROUND_PRIMARY = 3
        const val ROUND_SECONDARY = 4
        const val ROUND_BORDERED = 5
        const val FLAT_BUY = 6
        const val FLAT_PRIMARY = 7
        const val FLAT_SECONDARY = 8
        const val FLAT_BORDERED = 9
        const val CORNER_BUY = 10
        const val CORNER_PRIMARY = 11
        const val CORNER_SECONDARY = 12
        const val CORNER_BORDERED = 13
    }

    enum class Format { ROUND, FLAT, CORNER }
    enum class Fill { FULL, BORDERED }

    /**
     * Read only when colorId is 4, the id that setCustomColor passes.
     */
    private var customColor: Int = -1
    private var tintDrawable = true
    private var format = Format.ROUND
    /**
     * The default of 3 matches the color id that the legacy BUY types decode to.
     */
    private var colorId = 3
    private var fill = Fill.FULL
    /**
     * Passed to UIColor.getFormattedColor together with textCustomColor; when that returns null,
     * textColor is used instead.
     */
    private var textColorId: Int? = null
    private var textCustomColor: Int? = null
    private var drawablePadding: Int = 0
    /**
     * The padding added by the previous update(), kept so the next call can replace it rather than
     * stack on top of it.
     */
    private var addedPaddingLeft = 0
    private var addedPaddingRight = 0

    init {
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                    attrs, R.styleable.MibevelButton, 0, 0)
            try {
                // A non-zero legacy type takes precedence over btn_color, btn_fill, btn_format and
                // the text color attributes.
                val typeBF = typedArray.getInteger(R.styleable.MibevelButton_type, 0)
                if (typeBF != 0) {
                    decodeOldType(typeBF)
                } else {
                    colorId = typedArray.getInteger(R.styleable.MibevelButton_btn_color, 3)
                    // The attribute value is used as an array index, so it must be a valid ordinal
                    // of Fill, and of Format on the next line.
                    fill = Fill.values()[typedArray.getInteger(R.styleable.MibevelButton_btn_fill, Fill.FULL.ordinal)]
                    format = Format.values()[typedArray.getInteger(R.styleable.MibevelButton_btn_format, Format.ROUND.ordinal)]
                    textColorId = typedArray.getInteger(R.styleable.MibevelButton_btn_text_color, -1)
                    // The custom text color is read only when the text color id is 4.
                    if (textColorId == 4) textCustomColor = typedArray.getColor(R.styleable.MibevelButton_btn_text_customColor, -1)
                }

                // An explicit custom color overrides any color from the legacy type or btn_color.
                if (typedArray.hasValue(R.styleable.MibevelButton_btn_customColor)) {
                    colorId = 4
                    customColor = typedArray.getColor(R.styleable.MibevelButton_btn_customColor, -1)
                }
                tintDrawable = typedArray.getBoolean(R.styleable.MibevelButton_tint_drawable, true)
                drawablePadding = typedArray.getDimensionPixelSize(R.styleable.MibevelButton_btn_drawable_padding, 0)

            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                typedArray.recycle()
            }
        }

        // Applies only to ROUND buttons and only at construction. A squared store format turns
        // ROUND into FLAT; later setFormat calls are not overridden.
        if (format !== Format.FLAT && format !== Format.CORNER && !this.isInEditMode) {
            if (StoreTheme.getInstance().getUIFormat() == UIFormat.ROUNDED) format = Format.ROUND
            else if (StoreTheme.getInstance().getUIFormat() == UIFormat.SQUARED) format = Format.FLAT
        }

        update()
    }

    @Deprecated("Use setFormat(), setFill() and/or setColor() instead")
    fun setType(type: Int) {
        decodeOldType(type)
        update()
    }

    fun setCustomColor(i: Int) {
        setColor(4, i)
    }

    @JvmOverloads
    fun setColor(colorId: Int, custom: Int? = null) {
        // Asking for the custom color id without a color is ignored, and the current state and
        // look stay as they are.
        if (colorId == 4 && custom == null) return
        if (colorId == 4) customColor = custom!!
        this.colorId = colorId
        update()
    }

    fun setFormat(format: Format) {
        this.format = format
        update()
    }

    fun setFill(fill: Fill) {
        this.fill = fill
        update()
    }

    private fun decodeOldType(type: Int) {
        // Fill is reset first, so only the BORDERED codes end up bordered. For example, 5 gives
        // ROUND, color 1, BORDERED. An unknown code keeps the current format and color but still
        // leaves fill as FULL.
        this.fill = Fill.FULL
        when (type) {
            Type.CORNER_BUY -> { format = Format.CORNER; colorId = 3 }
            Type.CORNER_PRIMARY -> { format = Format.CORNER; colorId = 1 }
            Type.CORNER_SECONDARY -> { format = Format.CORNER; colorId = 2 }
            Type.CORNER_BORDERED -> { format = Format.CORNER; colorId = 1; fill = Fill.BORDERED }
            Type.ROUND_BUY -> { format = Format.ROUND; colorId = 3 }
            Type.ROUND_PRIMARY -> { format = Format.ROUND; colorId = 1 }
            Type.ROUND_SECONDARY -> { format = Format.ROUND; colorId = 2 }
            Type.ROUND_BORDERED -> { format = Format.ROUND; colorId = 1; fill = Fill.BORDERED }
            Type.FLAT_BUY -> { format = Format.FLAT; colorId = 3 }
            Type.FLAT_PRIMARY -> { format = Format.FLAT; colorId = 1 }
            Type.FLAT_SECONDARY -> { format = Format.FLAT; colorId = 2 }
            Type.FLAT_BORDERED -> { format = Format.FLAT; colorId = 1; fill = Fill.BORDERED }
        }
    }

    private fun tintDrawableIfNotNull(drawable: Drawable?, @ColorInt color: Int): Drawable? {
        if (drawable == null) return null
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // users of the same resource.
        val newDrawable = drawable.mutate()
        newDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return newDrawable
    }

    private fun updateDrawableColor(@ColorInt color: Int) {
        val allDrawables = compoundDrawables
        // Tinting is skipped when tint_drawable is false.
        if (allDrawables.size < 4 || !tintDrawable) {
            return
        }
        setCompoundDrawables(
                tintDrawableIfNotNull(allDrawables[0], color),
                tintDrawableIfNotNull(allDrawables[1], color),
                tintDrawableIfNotNull(allDrawables[2], color),
                tintDrawableIfNotNull(allDrawables[3], color))
    }

    /**
     * Pads each side by the width of the opposite drawable plus drawablePadding, so the text stays
     * centered. For example, a 24px left icon with no right icon and 8px drawablePadding adds 8px
     * on the left and 32px on the right.
     */
    private fun updateHorizontalPaddingWithDrawables() {
        if (compoundDrawables.filterNotNull().isEmpty()) return
        val left = compoundDrawables.getOrNull(0)
        val right = compoundDrawables.getOrNull(2)
        val paddingLeft = (right?.intrinsicWidth ?: 0) + drawablePadding
        val paddingRight = (left?.intrinsicWidth ?: 0) + drawablePadding
        // The amounts added last time are subtracted first, so repeated update() calls do not keep
        // growing the padding.
        setPadding(getPaddingLeft() - addedPaddingLeft + paddingLeft, getPaddingTop(), getPaddingRight() - addedPaddingRight + paddingRight, getPaddingBottom())
        addedPaddingLeft = paddingLeft
        addedPaddingRight = paddingRight
    }

    /**
     * The compound drawables are tinted with the same color chosen for the text. The background is
     * then rebuilt from scratch for the current fill and format.
     */
    protected open fun update() {
        val color = UIColor.getFormattedColor(theme, textColorId, textCustomColor) ?: textColor
        setTextColor(color)
        updateDrawableColor(color)
        updateHorizontalPaddingWithDrawables()
        if (fill == Fill.FULL) tintBackgroundFull(backgroundColor)
        else tintBackgroundBordered(backgroundColor)
    }

    protected val backgroundColor: MibevelColor
        get() = UIColor.getMibevelColor(theme, colorId, customColor)
                ?: theme.getButtonPrimaryColor()

    private val textColor: Int
        get() = when(fill){
            // A bordered button has no fill, so its text takes the border color; a full button
            // uses white text on the colored fill.
            Fill.BORDERED -> backgroundColor.formattedColor
            Fill.FULL -> ContextCompat.getColor(this.context, R.color.whiteColor)
        }

    private fun getBackgroundFull(format: Format): Drawable {
        return when (format) {
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.flat_button_rounded_corners)!!.mutate()
        }
    }

    private fun getBackgroundBorder(format: Format): Drawable {
        return when (format) {
            Format.ROUND -> ContextCompat.getDrawable(this.context, R.drawable.border_radius_button)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.border_flat_button)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners)!!.mutate()
        }
    }

    private fun getBackgroundBorderMask(format: Format): Drawable {
        return when (format) {
            Format.ROUND -> ContextCompat.getDrawable(this.context, R.drawable.border_radius_button_background)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_background)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners_background)!!.mutate()
        }
    }

    private fun dip(value: Float): Float {
        val r = resources
        // Converts density-independent pixels to pixels for the current display.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.displayMetrics)
    }

    private fun createBackgroundFullForApi19(format: Format, color: MibevelColor): GradientDrawable {
        val gradientDrawable = GradientDrawable()

        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setColor(color.formattedColor)
        // The stroke is 2dp and the same color as the fill, so a full button shows no visible
        // border.
        gradientDrawable.setStroke(dip(2f).toInt(), color.formattedColor)

        // ROUND gets a 23dp radius and CORNER a 4dp radius, while FLAT keeps square corners.
        if (format == Format.ROUND)
            gradientDrawable.cornerRadius = dip(23f)
        else if (format == Format.CORNER) gradientDrawable.cornerRadius = dip(4f)

        return gradientDrawable
    }

    private fun tintBackgroundFull(color: MibevelColor) {
        val drawable = getBackgroundFull(format)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SRC_IN keeps the resource's shape and alpha but replaces its color with the button
            // color.
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)

            setBackground(drawable)
        } else {
            val drawableList = StateListDrawable()

            val drawableNormal = createBackgroundFullForApi19(format, color)
            drawableList.addState(intArrayOf(-android.R.attr.state_pressed), drawableNormal)

            // The color is cloned so that the 0.7 alpha change does not affect the unpressed
            // drawable's color.
            val pressed = color.clone()
            pressed.a = 0.7f
            val drawablePressed = createBackgroundFullForApi19(format, pressed)
            drawableList.addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)

            setBackground(drawableList)
        }
    }

    private fun tintBackgroundBordered(color: MibevelColor) {
        val drawable = getBackgroundBorder(format)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)

            // A single enabled state maps to the button color at 0.5 alpha, which is used as the
            // ripple color.
            val list = ColorStateList(Array(1) { _ ->
                intArrayOf(android.R.attr.state_enabled) // enabled
            }, IntArray(1) { _ ->
                color.clone().apply { a = 0.5f }.formattedColor
            })

            // The mask drawable limits the ripple to the button's shape.
            setBackground(RippleDrawable(list, drawable, getBackgroundBorderMask(format)))
        } else {
            val drawableList = StateListDrawable()

            val drawableNormal = createBackgroundFullForApi19(format, color)
            val drawablePressed = createBackgroundFullForApi19(format, color)
            // A transparent fill leaves only the 2dp colored stroke, while the pressed state fills
            // the shape with the color at 0.1 alpha.
            drawableNormal.setColor(0)
            val pressedColor = color.clone()
            pressedColor.a = 0.1f
            drawablePressed.setColor(pressedColor.formattedColor)

            // The two states are mutually exclusive, so exactly one drawable matches whether or
            // not the button is pressed.
            drawableList.addState(intArrayOf(-android.R.attr.state_pressed), drawableNormal)
            drawableList.addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
            setBackground(drawableList)
        }
    }
}
