package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Empty / error state: an image, a title, a subtitle, a button and a clickable footer text, one
 * above the other, built in code. A part without content stays hidden.
 */
class MibevelPlaceHolder @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageContainer = FrameLayout(context)
    private val title = TextView(context)
    private val subtitle = TextView(context)
    val button = MibevelButton(context)
    private val footer = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = dp(24)
        setPadding(padding, padding, padding, padding)

        imageContainer.visibility = View.GONE
        addView(imageContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        title.gravity = Gravity.CENTER
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.setTypeface(title.typeface, Typeface.BOLD)
        addText(title, dp(16))

        subtitle.gravity = Gravity.CENTER
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addText(subtitle, dp(8))

        button.visibility = View.GONE
        addText(button, dp(24))

        footer.gravity = Gravity.CENTER
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        footer.paintFlags = footer.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        addText(footer, dp(16))
    }

    fun setTitle(@StringRes textId: Int) = setTitle(context.getString(textId))

    fun setTitle(text: String?) = setText(title, text)

    fun setSubtitle(@StringRes textId: Int) = setSubtitle(context.getString(textId))

    fun setSubtitle(text: String?) = setText(subtitle, text)

    fun setButtonText(@StringRes textId: Int) = setButtonText(context.getString(textId))

    /**
     * A null or empty text hides the button.
     */
    fun setButtonText(text: String?) = setText(button, text)

    fun setButtonOnClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }

    fun setFooterText(@StringRes textId: Int) = setText(footer, context.getString(textId))

    fun setFooterTextClickListener(listener: View.OnClickListener) {
        footer.setOnClickListener(listener)
    }

    fun setImageDrawable(drawable: Drawable?) {
        setImageView(ImageView(context).apply { setImageDrawable(drawable) })
        if (drawable == null) imageContainer.visibility = View.GONE
    }

    /**
     * Replaces the image with any view, e.g. a composed illustration.
     */
    fun setImageView(view: View) {
        imageContainer.removeAllViews()
        imageContainer.addView(view)
        imageContainer.visibility = View.VISIBLE
    }

    /**
     * 1 puts the content at the top; any other value centres it (the default).
     */
    fun setAlign(align: Int) {
        gravity = if (align == 1) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.CENTER
    }

    private fun setText(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun addText(view: TextView, topMargin: Int) {
        view.visibility = View.GONE
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            this.topMargin = topMargin
        })
    }

    private fun dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
