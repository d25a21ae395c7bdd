package br.com.mibevel.utils.ui.widget

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Linear layout manager whose scrolling can be frozen separately on each axis at runtime.
 */
class LinearLayoutSwitchScrollManager @JvmOverloads constructor(context: Context, @RecyclerView.Orientation orientation: Int = LinearLayoutManager.VERTICAL, reverseLayout: Boolean = false) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Libera ou congela a rolagem vertical para todas as views filhas.
     */
    var isScrollVerticalEnabled: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Libera ou congela a rolagem horizontal para todas as views filhas.
     */
    var isScrollHorizontalEnabled: Boolean = true
        set(value) {
            field = value
        }

    /**
     * The flag only narrows what the orientation allows. Enabling vertical scrolling on a
     * horizontal manager still returns false.
     */
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && isScrollVerticalEnabled
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally() && isScrollHorizontalEnabled
    }
}
