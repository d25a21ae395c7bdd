/*
 * An AutoCompleteTextView that shows its own error popup, positioned near an icon drawn in the
 * right compound-drawable slot, in place of the platform error bubble. setError stores the message
 * and sets the icon, then shows the popup only while the view is focused. Focus changes, attach
 * and detach, and text edits show, hide or clear the popup, and setFrame re-measures and moves it
 * on every layout. If storing the error throws, the platform setError is used for that call and
 * hasFallen turns off the attach, detach and layout hooks.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat

import br.com.mibevel.utils.ui.R

open class MibevelAutoCompleteTextView
@JvmOverloads
constructor(
        context: Context
        , attrs: AttributeSet? = null
        , defStyle: Int = R.attr.autoCompleteTextViewStyle
) : AppCompatAutoCompleteTextView(context, attrs, defStyle) {

    private var iconWidth: Int = 0
    private var iconHeight: Int = 0

    private var mPopup: ErrorPopup? = null
    private var mError: CharSequence? = null
    private var mErrorWasChanged: Boolean = false
    private var mShowErrorAfterAttach: Boolean = false
    private var hasFallen = false

    // Gives the x offset from the view's left edge for showAsDropDown, so mPopup must already
    // exist and be sized by chooseSize. Example with width 600, popup 300, paddingRight 20,
    // iconWidth 48 and density 2: 600-300-20-24+50-24 = 282.
    private fun getErrorX(): Int {
        val scale = resources.displayMetrics.density

        val width = width
        return (width - mPopup!!.width - paddingRight
                - iconWidth / 2 + (25 * scale + 0.5f).toInt()
                - (12 * scale).toInt())
    }

    // showAsDropDown measures y from the view's bottom, so subtracting height makes the offset
    // relative to the top, and icontop+iconHeight is the icon's bottom edge. Example with top 0,
    // bottom 100, paddings 10/10, icon 40 and density 2: vspace 80, icontop 30, 30+40-100-2+8 =
    // -24, placing the popup 6 px below the icon.
    private fun getErrorY(): Int {
        val scale = resources.displayMetrics.density

        val compoundPaddingTop = compoundPaddingTop
        val compoundPaddingBottom = compoundPaddingBottom
        val vspace = bottom - top - compoundPaddingBottom - compoundPaddingTop
        val icontop = compoundPaddingTop + (vspace - iconHeight) / 2
        return icontop + iconHeight - height - 2 + (4 * scale).toInt()
    }

    // A null error clears both the message and the icon. Otherwise the error icon's size is stored
    // for getErrorX and getErrorY, and bounds are set because setCompoundDrawables uses them as
    // given.
    override fun setError(error: CharSequence?) {
        if (error == null) {
            setError(null, null)
        } else {
            val dr = ContextCompat.getDrawable(context, R.drawable.icon_erro_campo_texto)!!
            iconWidth = dr.intrinsicWidth
            iconHeight = dr.intrinsicHeight
            dr.bounds = Rect(0, 0, iconWidth, iconHeight)
            setError(error, dr)
        }
    }

    // The error is always passed as null here, so a showing popup is dismissed and mError is
    // cleared. The right icon becomes the success icon, or nothing when visible is false.
    fun setSuccess(visible: Boolean){
        var dr: Drawable? = null

        if(visible){
            dr = ContextCompat.getDrawable(context, R.drawable.icon_campo_valido)!!
            iconWidth = dr.intrinsicWidth
            iconHeight = dr.intrinsicHeight
            dr.bounds = Rect(0, 0, iconWidth, iconHeight)
        }

        setError(null, dr)
    }

    private fun setTheError(value: CharSequence?) {
        mError = TextUtils.stringOrSpannedString(value)
    }

    private fun setTheErrorWasChanged(value: Boolean) {
        mErrorWasChanged = value
    }

    // Any edit clears a non-empty error together with its icon, while an empty error survives
    // typing.
    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (mError != null) if (mError!!.isNotEmpty()) {
            setError(null)
        }
    }

    override fun setError(error: CharSequence?, icon: Drawable?) {
        try {
            setTheError(error)
            setTheErrorWasChanged(true)
        } catch (ex: Exception) {
            // Fall back to the platform error handling from now on
            ex.printStackTrace()
            hasFallen = true
            super.setError(error, icon)
            return
        }
        // Only the right drawable is kept; left, top and bottom are set to null.
        setCompoundDrawables(null, null, icon, null)
        if (error == null) {
            if (mPopup != null) {
                if (mPopup!!.isShowing) {
                    mPopup!!.dismiss()
                }
                // Dropping the popup makes showError build a fresh one next time.
                mPopup = null
            }
        } else {
            // An unfocused view keeps the error, and onFocusChanged shows it when focus arrives.
            if (isFocused) {
                showError()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!hasFallen && mShowErrorAfterAttach) {
            showError()
            mShowErrorAfterAttach = false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!hasFallen && mError != null) {
            hideError()
        }
    }

    // Unlike a cleared error, this keeps mPopup so it can be shown again, and cancels any pending
    // show.
    private fun hideError() {
        if (mPopup != null) {
            if (mPopup!!.isShowing) {
                mPopup!!.dismiss()
            }
        }
        mShowErrorAfterAttach = false
    }

    private fun showError() {
        // A popup cannot be shown without a window token, so the show is deferred to
        // onAttachedToWindow.
        if (windowToken == null) {
            mShowErrorAfterAttach = true
            return
        }
        if (mPopup == null) {
            val tv = TextView(context)
            val r = resources
            tv.setTextColor(ContextCompat.getColor(context, R.color.error_text_tooltip))
            val scale = r.displayMetrics.density
            mPopup = ErrorPopup(tv, (200 * scale + 0.5f).toInt(), (50 * scale + 0.5f).toInt())
            val padding = (8 * scale).toInt()
            mPopup!!.mView.setPadding(padding, padding, padding, padding)
            mPopup!!.setFocusable(false)
            mPopup!!.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
        }
        val tv = mPopup!!.contentView as TextView
        // Sizing must come before showAsDropDown because getErrorX reads the popup width.
        chooseSize(mPopup, mError, tv)
        tv.text = mError
        mPopup!!.showAsDropDown(this, getErrorX(), getErrorY())
        // isAboveAnchor is known only after showing, and it picks the tooltip background.
        mPopup!!.fixDirection(mPopup!!.isAboveAnchor)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            if (mError != null) {
                showError()
            }
        } else {
            if (mError != null) {
                hideError()
            }
        }
    }

    // Wraps the text at the view width minus the TextView padding, then sizes the popup to the
    // widest line plus padding and the layout height plus padding. Before layout, a width of 0
    // with 16 px of padding gives -16, so wrapping uses 200 px.
    private fun chooseSize(pop: PopupWindow?, text: CharSequence?, tv: TextView) {
        val wid = tv.paddingLeft + tv.paddingRight
        var ht = tv.paddingTop + tv.paddingBottom

        var availWidth = width - wid
        if (availWidth < 0) {
            availWidth = 200
        }
        val l = StaticLayout(text, tv.paint, availWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true)

        var max = 0f
        for (i in 0 until l.lineCount) {
            max = Math.max(max, l.getLineWidth(i))
        }

        pop!!.width = wid + Math.ceil(max.toDouble()).toInt()
        pop.height = ht + l.height
    }

    // Each frame change re-measures the text and moves the popup to track the icon.
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val result = super.setFrame(l, t, r, b)
        if (!hasFallen && mPopup != null) {
            val tv = mPopup!!.contentView as TextView
            chooseSize(mPopup, mError, tv)
            mPopup!!.update(this, getErrorX(), getErrorY(),
                    mPopup!!.width, mPopup!!.height)
        }
        return result
    }

    private inner class ErrorPopup(val mView: TextView, width: Int, height: Int)
        : PopupWindow(mView, width, height) {
        private var mAbove: Boolean = false

        internal fun fixDirection(updown: Boolean) {
            mAbove = updown

            if (mAbove) {
                mView.setBackgroundResource(R.drawable.erro_tooltip_up)
            } else {
                mView.setBackgroundResource(R.drawable.erro_tooltip)
            }
        }

        /**
         * An update may flip the popup above or below the anchor when space runs out, so the
         * background is swapped only when that side changes.
         */
        override fun update(x: Int, y: Int, w: Int, h: Int, force: Boolean) {
            super.update(x, y, w, h, force)

            val oldAbove = mAbove
            if (isAboveAnchor != oldAbove) {
                fixDirection(isAboveAnchor)
            }
        }
    }
}
