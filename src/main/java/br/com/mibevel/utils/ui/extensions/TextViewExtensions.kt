/*
 * TextView helpers that swap only the right compound drawable while keeping the other three slots,
 * and that apply bold and italic flags to the current typeface.
 */
package br.com.mibevel.utils.ui.extensions

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

fun TextView.setDrawableRight(drawableId: Int) {
    val compoundDrawables = this.compoundDrawables
    val drawable = ResourcesCompat.getDrawable(this.resources, drawableId, null)
    // Indices 0, 1 and 3 are the left, top and bottom drawables, so only the right slot changes; a
    // null result from getDrawable clears it.
    this.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3])
}

fun TextView.setDrawableRight(drawable: Drawable?) {
    val compoundDrawables = this.compoundDrawables
    this.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3])
}

fun TextView.setStyle(bold : Boolean = false, italic : Boolean = false) {
    var style = Typeface.NORMAL

    if (bold && italic) {
        style = Typeface.BOLD_ITALIC
    } else if (bold) {
        style = Typeface.BOLD
    } else if (italic) {
        style = Typeface.ITALIC
    }

    // Passing the existing typeface keeps its family, and with both flags false the style resets
    // to NORMAL.
    this.setTypeface(this.typeface, style)
}
