/*
 * View visibility shortcuts, a Boolean visible property that maps false to GONE rather than
 * INVISIBLE, child-list helpers for ViewGroup, and a padding update that changes only the sides
 * passed in.
 */
package br.com.mibevel.utils.ui.extensions

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

var View.visible
    get() = isVisible()
    set(value) {
        if (value) visible() else gone()
    }

/**
 * Builds a new list of the current children in index order, so it does not reflect children added
 * or removed afterward.
 */
val ViewGroup.child: List<View>
    get() = when(childCount) {
        0 -> emptyList()
        else -> (0 until childCount).map { getChildAt(it) }
    }

inline fun <reified T: View> ViewGroup.getChildByType(): List<T> {
    return child.filterIsInstance<T>()
}

fun View.updatePadding(@Px left: Int = this.paddingLeft, @Px top: Int = this.paddingTop, @Px right: Int = this.paddingRight, @Px bottom: Int = this.paddingBottom) {
    setPadding(left, top, right, bottom)
}
