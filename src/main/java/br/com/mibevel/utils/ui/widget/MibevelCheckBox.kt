/*
 * A checkbox whose button drawable is built in code from a shape background, a check icon and a
 * tint color, instead of coming from a single resource. The constructor reads the shape, color
 * type, custom color and optional custom drawables from XML attributes. It stores them through the
 * private setColor and setType with updating turned off, then builds the drawable once. The public
 * setColor and setType change the same fields and rebuild at once. The tint is resolved by UIColor
 * against the store theme, or against a mocked theme in the layout editor or when the store holds
 * no theme.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    // region Attributes

    object Shape {
        const val SQUARE = 0
        const val CIRCLE = 1
        const val SQUARE_BORDERED = 2
        const val CIRCLE_BORDERED = 3
        const val CUSTOM = 4
    }

    /**
     * Holds a Shape constant; setType maps any value outside 0..3, CUSTOM included, to the square
     * drawables.
     */
    private var format = Shape.SQUARE
    private var colorType = 0
    @ColorInt
    private var customColor: Int = 0
    /**
     * True only for the two bordered shapes; update then tints the check icon with customColor
     * rather than white, since the checked background of those shapes is the stroke drawable.
     */
    private var bordered = false
    private var backgroundChecked = Drawables.SQUARE_FILLED
    private var backgroundUnchecked = Drawables.SQUARE_BORDER
    private var checkIcon = Drawables.DEFAULT_CHECK

    object Drawables {
        val SQUARE_FILLED = R.drawable.checkbox_square_filled
        val SQUARE_BORDER = R.drawable.checkbox_square_stroke
        val CIRCLE_FILLED = R.drawable.checkbox_circle_filled
        val CIRCLE_BORDER = R.drawable.checkbox_circle_stroke
        val DEFAULT_CHECK = R.drawable.ic_check
        val SMALL_CHECK = R.drawable.ic_check_for_round_checkbox
    }

    // region Constructors

    init {
        // Stay null unless the attribute is present, so setType falls back to the shape's default
        // drawables.
        var customChecked: Int? = null
        var customUnchecked: Int? = null

        attrs?.also { attr ->
            val mTyped = context.theme.obtainStyledAttributes(attr, R.styleable.MibevelCheckBox, defStyleAttr, 0)
            try {
                format = mTyped.getInteger(R.styleable.MibevelCheckBox_ck_shape, Shape.SQUARE)
                colorType = mTyped.getInteger(R.styleable.MibevelCheckBox_ck_color, 0)
                customColor = mTyped.getColor(R.styleable.MibevelCheckBox_ck_custom_color, 0)
                if (mTyped.hasValue(R.styleable.MibevelCheckBox_ck_custom_checked)) {
                    customChecked = mTyped.getResourceId(R.styleable.MibevelCheckBox_ck_custom_checked, Drawables.SQUARE_FILLED)
                }
                if (mTyped.hasValue(R.styleable.MibevelCheckBox_ck_custom_unchecked)) {
                    customUnchecked = mTyped.getResourceId(R.styleable.MibevelCheckBox_ck_custom_unchecked, Drawables.SQUARE_BORDER)
                }
                checkIcon = mTyped.getResourceId(R.styleable.MibevelCheckBox_ck_custom_check, Drawables.DEFAULT_CHECK)
            } finally {
                mTyped.recycle()
            }
        }
        // Both calls pass false so that the drawable is built only once, by update(); setColor
        // runs even without attributes, so customColor is always a value resolved by UIColor.
        setColor(colorType, customColor, false)
        setType(format, customChecked, customUnchecked, false)
        update()
    }

    // endregion

    private val theme: MibevelTheme
        get() = if (isInEditMode) {
            // The layout editor has no running store, so previews always use the mocked theme.
            StoreTheme.getMockedTheme()
        } else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()

    // region Public methods

    @JvmOverloads
    fun setColor(
        type: Int,
        @ColorInt custom: Int = 0
    ) {
        setColor(type, custom, true)
    }

    @JvmOverloads
    fun setType(
        type: Int,
        @DrawableRes checked: Int? = null,
        @DrawableRes unchecked: Int? = null
    ) {
        setType(type, checked, unchecked, true)
    }

    // endregion

    // region Utils

    private fun update() {
        // Each background is loaded and mutated separately so that the enabled and disabled copies
        // of the same resource can carry different tints without sharing drawable state.
        val checkedBg = ResourcesCompat.getDrawable(resources, backgroundChecked, null)!!.mutate()
        val uncheckedBg = ResourcesCompat.getDrawable(resources, backgroundUnchecked, null)!!.mutate()
        val checkedDisabledBg = ResourcesCompat.getDrawable(resources, backgroundChecked, null)!!.mutate()
        val uncheckedDisabledBg = ResourcesCompat.getDrawable(resources, backgroundUnchecked, null)!!.mutate()
        // The default icon on a circle background is swapped for the smaller check; a custom icon
        // is always used as given.
        val icCheck: Drawable = if ((checkIcon == Drawables.DEFAULT_CHECK)
            && (backgroundChecked == Drawables.CIRCLE_BORDER || backgroundChecked == Drawables.CIRCLE_FILLED)
        ) {
            ResourcesCompat.getDrawable(resources, Drawables.SMALL_CHECK, null)!!.mutate()
        } else {
            ResourcesCompat.getDrawable(resources, checkIcon, null)!!.mutate()
        }

        // The checked background takes the resolved color, the unchecked one light gray, and both
        // disabled backgrounds dark gray.
        internalTint(checkedBg, customColor)
        internalTint(uncheckedBg, ResourcesCompat.getColor(resources, R.color.light_gray3, null))
        internalTint(checkedDisabledBg, ResourcesCompat.getColor(resources, R.color.dark_gray, null))
        internalTint(uncheckedDisabledBg, ResourcesCompat.getColor(resources, R.color.dark_gray, null))
        if (bordered) {
            internalTint(icCheck, customColor)
        } else {
            internalTint(icCheck, ResourcesCompat.getColor(resources, R.color.whiteColor, null))
        }
        // The same icon instance sits in both checked layers, so its one tint shows in the enabled
        // and disabled states alike.
        val checkedLayer = LayerDrawable(arrayOf(checkedBg, icCheck))
        val checkedDisabledLayer = LayerDrawable(arrayOf(checkedDisabledBg, icCheck))

        // A negative id means the state must be false; every set names both checked and enabled,
        // so the four entries never overlap and the order they are added in does not matter.
        val checkedEnabled = intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled)
        val uncheckedEnabled = intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled)
        val checkedDisabled = intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled)
        val uncheckedDisabled = intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled)

        buttonDrawable = StateListDrawable().apply {
            addState(checkedEnabled, checkedLayer)
            addState(uncheckedEnabled, uncheckedBg)
            addState(checkedDisabled, checkedDisabledLayer)
            addState(uncheckedDisabled, uncheckedDisabledBg)
        }
        invalidate()
    }

    /**
     * A ShapeDrawable is colored by setting its paint directly; any other drawable is tinted
     * through DrawableCompat.
     */
    private fun internalTint(drawable: Drawable, @ColorInt color: Int) {
        if (drawable is ShapeDrawable) {
            drawable.paint.color = color
        } else {
            DrawableCompat.setTint(drawable, color)
        }
    }

    private fun setColor(
        type: Int,
        @ColorInt custom: Int,
        update: Boolean
    ) {
        colorType = type
        // The !! throws a NullPointerException if UIColor returns null for this type.
        customColor = UIColor.getFormattedColor(theme, type, custom)!!
        if (update) {
            this.update()
        }
    }

    private fun setType(
        type: Int,
        @DrawableRes checked: Int?,
        @DrawableRes unchecked: Int?,
        update: Boolean
    ) {
        format = type
        // Explicit drawables win over the shape; for example, CIRCLE_BORDERED with both arguments
        // null gives the stroke circle for both states, so checked and unchecked differ only in
        // tint and icon.
        backgroundChecked = checked ?: when (type) {
            Shape.SQUARE -> Drawables.SQUARE_FILLED
            Shape.CIRCLE -> Drawables.CIRCLE_FILLED
            Shape.SQUARE_BORDERED -> Drawables.SQUARE_BORDER
            Shape.CIRCLE_BORDERED -> Drawables.CIRCLE_BORDER
            else -> Drawables.SQUARE_FILLED
        }
        backgroundUnchecked = unchecked ?: when (type) {
            Shape.SQUARE -> Drawables.SQUARE_BORDER
            Shape.CIRCLE -> Drawables.CIRCLE_BORDER
            Shape.SQUARE_BORDERED -> Drawables.SQUARE_BORDER
            Shape.CIRCLE_BORDERED -> Drawables.CIRCLE_BORDER
            else -> Drawables.SQUARE_BORDER
        }
        bordered = (type == Shape.SQUARE_BORDERED || type == Shape.CIRCLE_BORDERED)
        if (update) {
            this.update()
        }
    }

    // endregion
}
