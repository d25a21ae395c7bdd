/*
 * Scrolls a ScrollView or NestedScrollView so that a descendant's top edge reaches the top. It
 * sums the top offsets of each ancestor up to the scroll view. For example, a view at top 40
 * inside a container at top 200 scrolls to 240.
 */
package br.com.mibevel.utils.ui.extensions

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView

fun ScrollView.scrollVerticalTo(view: View, smooth: Boolean = true) {
    var totalHeight: Int = 0
    var v: View? = view
    while (v != null && v != this) {
        totalHeight += v.top
        v = v.parent as? View
    }
    scrollTo(0, totalHeight)
}

fun NestedScrollView.scrollVerticalTo(view: View, smooth: Boolean = true) {
    var totalHeight: Int = 0
    var v: View? = view
    while (v != null && v != this) {
        totalHeight += v.top
        v = v.parent as? View
    }
    scrollTo(0, totalHeight)
}
