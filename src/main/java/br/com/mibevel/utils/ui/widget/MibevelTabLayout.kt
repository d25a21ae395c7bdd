/*
 * A TabLayout colored from the store theme's navigation bar colors at construction, plus a helper
 * that chooses fixed or scrollable tab mode. setColors builds the unselected color from a copy of
 * the item color with a set to 0.7f, and uses the item color as given for the selected text, icon
 * and indicator. adjustTabsToFitWidth measures the tab views present when it is called and
 * compares their sum with the view or screen width.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.service.singleton.StoreTheme
import com.google.android.material.tabs.TabLayout

class MibevelTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    init {

        val theme = if(isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().getMibevelTheme()

        setColors(theme.getNavigationBarColor(), theme.getNavigationBarItensColor())

    }

    fun setColors(background: MibevelColor, items: MibevelColor) {

        val selectedColor = items.clone().apply {
            a = 0.7f
        } as MibevelColor

        // Unselected tabs use the modified copy; selected tabs use items unchanged.
        val normalTab = selectedColor.getFormattedColor()
        val selectedTab = items.getFormattedColor()

        setSelectedTabIndicatorColor(selectedTab)
        setTabTextColors(normalTab, selectedTab)

        // Icons follow the same unselected/selected pair as the text colors.
        val iconColors = ColorStateList(arrayOf(
            intArrayOf(-android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_selected)),
            intArrayOf(normalTab, selectedTab))

        tabIconTint = iconColors

        setBackgroundColor(
            background.getFormattedColor()
        )

    }

    fun adjustTabsToFitWidth() {
        // The first child holds the tab views that are summed below.
        val vg = getChildAt(0) as ViewGroup
        var tabsWidth = 0
        val childCount = vg.childCount
        for (i in 0 until childCount) {
            // AT_MOST with a large bound lets each tab report the width it wants rather than its
            // laid-out width.
            vg.getChildAt(i).measure(
                    View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST))
            tabsWidth += vg.getChildAt(i).measuredWidth
        }
        // Strictly greater: with 1080 px available and tabs totalling 900 px the mode is fixed,
        // while 1080 px or more of tabs makes it scrollable.
        tabMode = if (getWidthOrWindowWidth() > tabsWidth) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
    }

    private fun getWidthOrWindowWidth(): Int {
        // Width is 0 before the first layout pass, so the display width is used then.
        if (width != 0) return width
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }
}
