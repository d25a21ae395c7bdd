/*
 * Inflates a fixed layout holding an icon, a title and a description, and lets XML attributes or
 * callers color and fill them. Colors go to all three children through setColor, which takes a
 * color type plus an optional custom color. The inf_type attribute indexes two parallel color
 * arrays, giving a foreground for the children and a background for the frame. The inf_color
 * attribute is read later, so it replaces that foreground. A null title or description hides that
 * child.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class MibevelInformationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Looked up lazily, so the first access must come after the inflate call in init; until then
     * findViewById finds nothing and the !! throws.
     */
    private val icon by lazy {
        findViewById<MibevelImageView>(R.id.widget_information_icon)!!
    }
    private val title by lazy {
        findViewById<MibevelTextView>(R.id.widget_information_title)!!
    }
    private val description by lazy {
        findViewById<MibevelTextView>(R.id.widget_information_description)!!
    }

    init {
        View.inflate(context, R.layout.widget_mibevel_information, this)

        attrs?.also {
            val array = context.theme.obtainStyledAttributes(it, R.styleable.MibevelInformationView, 0, 0)

            try {
                // inf_type indexes both companion arrays, so only values 0 to 3 resolve; type 2,
                // for example, gives the warning foreground and warning background.
                if (array.hasValue(R.styleable.MibevelInformationView_inf_type)) {
                    val type = array.getInt(R.styleable.MibevelInformationView_inf_type, 0)
                    val color = ContextCompat.getColor(context, DEFAULT_FOREGROUND[type])

                    // Type 4 is passed with the resolved resource color as the custom color, the
                    // same call setIsWarn makes.
                    setColor(4, customColor = color)
                    setBackgroundColor(ContextCompat.getColor(context, DEFAULT_BACKGROUND[type]))
                }

                // This runs after the inf_type block, so it overrides only the foreground and
                // leaves the background from inf_type in place.
                if (array.hasValue(R.styleable.MibevelInformationView_inf_color)) {
                    val bgColor = array.getInt(R.styleable.MibevelInformationView_inf_color, 4)
                    val custoColor = array.getInt(R.styleable.MibevelInformationView_inf_custom_color, Color.BLACK)

                    setColor(bgColor, customColor = custoColor)
                }
                // getString yields null when the attribute is absent, so a view without inf_title
                // or inf_description shows no such line.
                setTitle(array.getString(R.styleable.MibevelInformationView_inf_title))
                setDescription(array.getString(R.styleable.MibevelInformationView_inf_description))
            } finally {
                array.recycle()
            }
        }
    }

    @JvmOverloads
    fun setColor(color: Int, @ColorInt customColor: Int? = null) {
        icon.setColor(color, customColor)
        title.setColor(color, customColor)
        description.setColor(color, customColor)
    }

    /**
     * Only null hides the child; an empty string keeps it visible with no text.
     */
    fun setTitle(message: CharSequence?) = if (message == null) {
        title.gone()
    } else {
        title.visible()
        title.text = message
    }

    fun setDescription(message: CharSequence?) = if (message == null) {
        description.gone()
    } else {
        description.visible()
        description.text = message
    }

    /**
     * Repeats what inf_type 2 does in init.
     */
    fun setIsWarn() {
        setColor(4, customColor = ContextCompat.getColor(context, DEFAULT_FOREGROUND[2]))
        setBackgroundColor(ContextCompat.getColor(context, DEFAULT_BACKGROUND[2]))
    }

    companion object {
        /**
         * Entries line up by position with DEFAULT_BACKGROUND, so both arrays must keep the same
         * order and length.
         */
        private val DEFAULT_FOREGROUND = arrayOf(R.color.blackColor, R.color.default_information_view_info_color, R.color.default_information_view_warning_color, R.color.default_information_view_error_color)
        private val DEFAULT_BACKGROUND = arrayOf(R.color.whiteColor, R.color.default_information_view_info_background_color, R.color.default_information_view_warning_background_color, R.color.default_information_view_error_background_color)
    }
}
