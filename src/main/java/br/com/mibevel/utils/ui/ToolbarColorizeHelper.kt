package br.com.mibevel.utils.ui

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

object ToolbarColorizeHelper {

    /**
     * Paints the toolbar's title, navigation, menu and overflow icons and action texts in [color].
     * Action views exist only once the menu is laid out, so callers run it again later (e.g. on
     * window focus).
     */
    @JvmStatic
    fun colorizeToolbar(toolbar: Toolbar?, @ColorInt color: Int, activity: Activity) {
        if (toolbar == null) return

        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        toolbar.setTitleTextColor(color)
        toolbar.setSubtitleTextColor(color)
        toolbar.navigationIcon?.mutate()?.colorFilter = filter
        toolbar.overflowIcon?.mutate()?.colorFilter = filter

        val menu = toolbar.menu
        for (i in 0 until menu.size()) {
            menu.getItem(i).icon?.mutate()?.colorFilter = filter
        }

        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            if (child is ImageButton) {
                child.drawable?.mutate()?.colorFilter = filter
            } else if (child is ActionMenuView) {
                for (j in 0 until child.childCount) {
                    val item = child.getChildAt(j)
                    if (item is TextView) {
                        item.setTextColor(color)
                        item.compoundDrawables.forEach { it?.mutate()?.colorFilter = filter }
                    }
                }
            }
        }
    }
}
