/*
 * A themed button that picks its background drawable, text color and compound drawable tint from a
 * color id, a Format and a Fill, resolving colors against the store theme. Settings come from XML
 * attributes (either a legacy packed type or separate color, fill, format and text color values)
 * or from the public setters. Every path ends in update(), which recomputes text color, drawable
 * tint, horizontal padding and background from the current fields. On Lollipop and later,
 * backgrounds are tinted resource drawables (with a ripple for bordered buttons); older versions
 * build pressed and unpressed states from GradientDrawable instances.
 */
package br.com.mibevel.brandspage.domain

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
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
 * This class loads the button background according to the store theme.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class MibevelButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = androidx.appcompat.R.attr.buttonStyle)
    : AppCompatButton(context, attrs, defStyle) {

    /**
     * Resolved on first use: in edit mode it always uses the mocked theme, otherwise the store's
     * theme, falling back to the mocked theme when the store has none.
     */
    protected val theme: MibevelTheme by WeakLazy { if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme() }

    /**
     * Only meaningful with colorId 4; it stays -1 until the customColor attribute or setColor(4,
     * color) supplies a value, and a later switch to another id keeps the old value.
     */
    private var customColor: Int = -1
    private var tintDrawable: Boolean = true

    // region Type Building references
    private var format = Format.ROUND
    private var colorId = 3
    private var fill = Fill.FULL
    private var textColorId: Int? = null
    private var textCustomColor: Int? = null
    /**
     * Extra pixel gap added next to each compound drawable when recentring the text; read once
     * from XML.
     */
    private var drawablePadding: Int = 0
    /**
     * Amount of left padding that the last padding update added, so the next update can subtract
     * it before adding the new amount instead of stacking it.
     */
    private var appliedLeftPadding: Int = 0
    private var appliedRightPadding: Int = 0
    //endregion

    init {
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.MibevelButton, 0, 0)
            try {
                // A non-zero legacy type takes priority over the separate color, fill, format and
                // text color attributes, which are then ignored.
                val oldType = typedArray.getInteger(R.styleable.MibevelButton_type, 0)
                if (oldType != 0) decodeOldType(oldType)
                else {
                    colorId = typedArray.getInteger(R.styleable.MibevelButton_btn_color, 3)
                    // The attribute integer is used directly as an enum ordinal, so its values
                    // must stay within the declared order of Fill (FULL 0, BORDERED 1).
                    fill = Fill.values()[typedArray.getInteger(R.styleable.MibevelButton_btn_fill, Fill.FULL.ordinal)]
                    format = Format.values()[typedArray.getInteger(R.styleable.MibevelButton_btn_format, Format.ROUND.ordinal)]
                    // When the attribute is absent this becomes -1, not null; it stays null only
                    // when there are no attributes or a legacy type was given.
                    textColorId = typedArray.getInteger(R.styleable.MibevelButton_btn_text_color, -1)
                    if (textColorId == 4)
                        textCustomColor = typedArray.getColor(R.styleable.MibevelButton_btn_text_customColor, -1)
                }
                // An explicit custom color overrides whatever color id was chosen above, including
                // one decoded from a legacy type.
                if (typedArray.hasValue(R.styleable.MibevelButton_btn_customColor)) {
                    colorId = 4
                    customColor = typedArray.getColor(R.styleable.MibevelButton_btn_customColor, -1)
                }
                tintDrawable = typedArray.getBoolean(R.styleable.MibevelButton_tint_drawable, true)
                drawablePadding = typedArray.getDimensionPixelSize(R.styleable.MibevelButton_btn_drawable_padding, 0)
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                typedArray.recycle()
            }
        }

        // A round format follows the global UI format setting
        if (format != Format.FLAT && format != Format.CORNER)
            // Only a ROUND format reaches here; in edit mode StoreTheme is not consulted. A
            // ROUNDED setting keeps ROUND, SQUARED turns it into FLAT, and any other value leaves
            // it unchanged.
            if (!isInEditMode)
                if (StoreTheme.getInstance().uiFormat == UIFormat.ROUNDED)
                    format = Format.ROUND
                else if (StoreTheme.getInstance().uiFormat == UIFormat.SQUARED)
                    format = Format.FLAT

        // Runs last so the first render sees the final format, fill and colors.
        update()
    }

    @Deprecated("Use setFormat(), setFill() and/or setColor() instead")
    fun setType(type: Int) {
        decodeOldType(type)
        update()
    }

    /**
     * This method sets [color] as the custom color and switches to the custom color id.
     */
    fun setCustomColor(color: Int) {
        setColor(4, color)
    }

    /**
     * This method sets the current color id; the custom color id also needs [customColor].
     */
    @JvmOverloads
    fun setColor(colorId: Int, customColor: Int? = null) {
        // Asking for id 4 without a color is ignored entirely: no field changes and update() is
        // not called.
        if (colorId == 4 && customColor == null) return
        if (colorId == 4) {
            this.customColor = customColor!!
        }
        this.colorId = colorId
        update()
    }

    /**
     * This method sets the current format to [format].
     *
     * See also [Format].
     */
    fun setFormat(format: Format) {
        this.format = format
        update()
    }

    /**
     * This method sets the current fill to [fill].
     *
     * See also [Fill].
     */
    fun setFill(fill: Fill) {
        this.fill = fill
        update()
    }

    /**
     * Converts the old type to the new equivalents values.
     */
    private fun decodeOldType(oldType: Int) {
        // Fill is reset first, so an unknown type still leaves the fill as FULL while format and
        // colorId keep their earlier values; only the BORDERED types set it back.
        fill = Fill.FULL
        when (oldType) {
            Type.ROUND_BUY -> {
                format = Format.ROUND
                colorId = 3
            }
            Type.ROUND_PRIMARY -> {
                format = Format.ROUND
                colorId = 1
            }
            Type.ROUND_SECONDARY -> {
                format = Format.ROUND
                colorId = 2
            }
            Type.ROUND_BORDERED -> {
                format = Format.ROUND
                colorId = 1
                fill = Fill.BORDERED
            }
            Type.FLAT_BUY -> {
                format = Format.FLAT
                colorId = 3
            }
            Type.FLAT_PRIMARY -> {
                format = Format.FLAT
                colorId = 1
            }
            Type.FLAT_SECONDARY -> {
                format = Format.FLAT
                colorId = 2
            }
            Type.FLAT_BORDERED -> {
                format = Format.FLAT
                colorId = 1
                fill = Fill.BORDERED
            }
            Type.CORNER_BUY -> {
                format = Format.CORNER
                colorId = 3
            }
            Type.CORNER_PRIMARY -> {
                format = Format.CORNER
                colorId = 1
            }
            Type.CORNER_SECONDARY -> {
                format = Format.CORNER
                colorId = 2
            }
            Type.CORNER_BORDERED -> {
                format = Format.CORNER
                colorId = 1
                fill = Fill.BORDERED
            }
            else -> {
                // NOOP
            }
        }
    }

    /**
     * Returns a mutated [Drawable] with the [color] attribute as its color filter.
     * When [drawable] is null, return the Drawable null without exploding.
     */
    private fun tintDrawableIfNotNull(drawable: Drawable?, @ColorInt color: Int): Drawable? {
        if (drawable == null) return null
        // mutate() keeps the color filter from reaching other users of the same drawable resource;
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the given color.
        val d = drawable.mutate()
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return d
    }

    /**
     * Tint the compound drawables left, top, right, and bottom of this TextView with the given color.
     */
    private fun updateDrawableColor(@ColorInt color: Int) {
        val drawables = this.compoundDrawables
        // Does nothing when tinting is disabled through the tint_drawable attribute.
        // setCompoundDrawables keeps each drawable's existing bounds rather than resetting them.
        if (drawables.size >= 4 && tintDrawable)
            setCompoundDrawables(
                    tintDrawableIfNotNull(drawables[0], color),
                    tintDrawableIfNotNull(drawables[1], color),
                    tintDrawableIfNotNull(drawables[2], color),
                    tintDrawableIfNotNull(drawables[3], color)
            )
    }

    /**
     * Update the horizontal padding so the text is always well positioned to the center of the button
     * when drawables are present.
     *
     * Note that this code wont work properly when out of XML inflation.
     */
    private fun updateHorizontalPaddingWithDrawables() {
        val drawables = this.compoundDrawables
        // Returns early when there are no compound drawables, so no padding is added and the
        // applied amounts stay as they were.
        if (drawables.filterNotNull().isEmpty()) return

        val left = drawables.getOrNull(0)
        val right = drawables.getOrNull(2)

        // Each side is padded by the width of the opposite drawable. For example, with a 24px left
        // drawable, no right drawable and drawablePadding 8, the left padding grows by 8 and the
        // right by 32.
        val additionalPadding = right?.intrinsicWidth?.plus(drawablePadding) ?: drawablePadding
        val rightAdditionalPadding = left?.intrinsicWidth?.plus(drawablePadding) ?: drawablePadding

        // Subtracting the previously applied amounts makes repeated update() calls replace the
        // extra padding instead of adding to it each time.
        setPadding(paddingLeft - appliedLeftPadding + additionalPadding, paddingTop, paddingRight - appliedRightPadding + rightAdditionalPadding, paddingBottom)
        appliedLeftPadding = additionalPadding
        appliedRightPadding = rightAdditionalPadding
    }

    protected open fun update() {
        // An explicit text color from UIColor wins; otherwise getTextColor() picks one based on
        // the fill.
        val textColor = UIColor.getFormattedColor(theme, textColorId, textCustomColor) ?: getTextColor()
        setTextColor(textColor)
        // Compound drawables are tinted with the same color as the text, so they change whenever
        // the text color changes.
        updateDrawableColor(textColor)

        updateHorizontalPaddingWithDrawables()


        // The background is chosen last and depends on the fill and on the format already settled
        // in init or by the setters.
        if (fill == Fill.FULL) tintBackgroundFull(getBackgroundColor())
        else tintBackgroundBordered(getBackgroundColor())
    }

    /**
     * Resolves colorId (and customColor for id 4) through UIColor; when that yields null, the
     * theme's primary button color is used.
     */
    protected fun getBackgroundColor(): MibevelColor = UIColor.getMibevelColor(theme, colorId, customColor) ?: theme.getButtonPrimaryColor()

    private fun getTextColor() =
            when (fill) {
                // A bordered button has a transparent body, so its text takes the border color; a
                // full button uses the white color resource on top of the fill.
                Fill.BORDERED -> getBackgroundColor().formattedColor
                else -> ContextCompat.getColor(context, R.color.whiteColor)
            }

    //region Full Fill Colouring
    private fun getBackgroundFull(format: Format) = when (format) {
        // The !! asserts that the resource exists; mutate() lets the later color filter stay on
        // this button only.
        Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
        Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.flat_button_rounded_corners)!!.mutate()
        Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
    }

    /**
     * Converts dp to pixels using the screen density; at density 2.0, dip(23f) gives 46f.
     */
    private fun dip(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, resources.displayMetrics)

    @Suppress("DEPRECATION")
    private fun createBackgroundFullForApi19(format: Format, color: MibevelColor): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color.formattedColor)
        // The 2dp stroke uses the same color as the fill, so a full button shows no visible
        // border; the bordered variant relies on this stroke after replacing the fill.
        drawable.setStroke(dip(2f).toInt(), color.formattedColor)
        // FLAT gets no radius, so its corners stay square.
        if (format == Format.ROUND) drawable.cornerRadius = dip(23f)
        else if (format == Format.CORNER) drawable.cornerRadius = dip(4f)
        return drawable
    }

    @Suppress("DEPRECATION")
    private fun tintBackgroundFull(color: MibevelColor) {
        val drawable = getBackgroundFull(this.format)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the resource shape is tinted in place and press feedback
            // comes from the drawable itself.
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            background = drawable
        } else {
            val stateDrawable = StateListDrawable()

            // Default state
            stateDrawable.addState(
                    intArrayOf(-android.R.attr.state_pressed),
                    createBackgroundFullForApi19(this.format, color)
            )
            // Pressed state
            stateDrawable.addState(
                    intArrayOf(android.R.attr.state_pressed),
                    createBackgroundFullForApi19(this.format, color.clone().apply { a = 0.7f })
            )

            background = stateDrawable
        }
    }
    //endregion

    //region Border Fill Colouring
    private fun getBackgroundBorder(format: Format) = when (format) {
        Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.border_radius_button)!!.mutate()
        Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners)!!.mutate()
        Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.border_flat_button)!!.mutate()
    }

    private fun getBackgroundBorderMask(format: Format) = when (format) {
        Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.border_radius_button_background)!!.mutate()
        Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners_background)!!.mutate()
        Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_background)!!.mutate()
    }

    private fun tintBackgroundBordered(color: MibevelColor) {
        val drawable = getBackgroundBorder(this.format)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)

            // A single enabled state maps to the ripple color at half the alpha of the border
            // color.
            val rippleColor = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(color.clone().apply { a = 0.5f }.formattedColor)
            )

            // The mask limits the ripple to the button's shape, while the tinted border drawable
            // is the visible content.
            background = RippleDrawable(rippleColor, drawable, getBackgroundBorderMask(this.format))
        } else {
            val stateDrawable = StateListDrawable()

            // Normal state (transparent)
            val transparentDrawable = createBackgroundFullForApi19(this.format, color)
            // The normal state keeps only the 2dp colored stroke on a transparent body.
            transparentDrawable.setColor(Color.TRANSPARENT)

            //Pressed state (filled)
            val pressedFilledDrawable = createBackgroundFullForApi19(this.format, color)
            // When pressed, the body is filled with the border color at 0.1 alpha.
            pressedFilledDrawable.setColor(color.clone().apply { a = 0.1f }.formattedColor)

            stateDrawable.addState(intArrayOf(-android.R.attr.state_pressed), transparentDrawable)
            stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedFilledDrawable)

            background = stateDrawable
        }
    }
    //endregion

    // Old button type
    object Type {
        /**
         * Legacy packed types read from the type attribute and setType(); 0 means no legacy type,
         * and values without a matching constant leave the format and color untouched.
         */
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

    /**
     * XML reads this by ordinal, so the order ROUND, FLAT, CORNER must match the btn_format
     * attribute integers.
     */
    enum class Format(value: Int) {
        ROUND(0),
        FLAT(1),
        CORNER(2)
    }

    /**
     * Also read from XML by ordinal, so FULL must stay first and BORDERED second.
     */
    enum class Fill(value: Int) {
        /**
         * The button will be filled with the background.
         */
        FULL(0),

        /**
         * The button will be filled with the surface color its border with the background.
         */
        BORDERED(1)
    }
}
