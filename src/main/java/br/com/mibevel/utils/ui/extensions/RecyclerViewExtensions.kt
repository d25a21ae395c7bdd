/*
 * Helpers that react to RecyclerView scrolling: they toggle a SwipeRefreshLayout, trigger
 * pagination and turn scrolling off when every item fits. There are also adapter inflation
 * helpers. The scroll helpers cast layoutManager to LinearLayoutManager.
 */
package br.com.mibevel.utils.ui.extensions

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.mibevel.utils.ui.widget.LinearLayoutSwitchScrollManager
import kotlin.ReplaceWith

/**
 * Pull-to-refresh stays enabled only while the first completely visible position is 0 or none
 * (-1). This is rechecked on each scroll-state change.
 */
fun RecyclerView.manageSwipeRefresh(swipe: SwipeRefreshLayout) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().also { firstVisibleItem ->
                swipe.isEnabled = firstVisibleItem <= 0
            }
        }
    })
}

/**
 * loadMore is called on every scroll event where canLoadMore() is true and the last visible item
 * is within threshold of the end. For example, with 20 items and threshold 5, position 15 triggers
 * it. canLoadMore() must turn false while a load is pending, or loadMore fires repeatedly.
 */
fun RecyclerView.setPagination(threshold: Int, canLoadMore: () -> Boolean, loadMore: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            (layoutManager as LinearLayoutManager).findLastVisibleItemPosition().also { lastVisibleItem ->
                if (canLoadMore() && (lastVisibleItem + threshold) >= (adapter?.itemCount ?: 0)) {
                    loadMore()
                }
            }
        }
    })
}

/**
 * Returns true only when item 0 and the last adapter item are both fully visible. An empty adapter
 * gives false, because position 0 is never completely visible.
 */
fun RecyclerView.isAllItemsOnScreen(): Boolean {
    (layoutManager as LinearLayoutManager).also { llm ->
        return llm.findFirstCompletelyVisibleItemPosition() == 0 && llm.findLastCompletelyVisibleItemPosition() == (adapter?.itemCount ?: 0) - 1
    }
}

/**
 * Without a LinearLayoutSwitchScrollManager this logs and returns. Otherwise it disables both
 * scroll directions when all items fit and re-enables them when they don't, so it must be called
 * again after the item count changes.
 */
fun RecyclerView.disableScrollEffectIfAllItemsAreVisible() {
    (layoutManager as? LinearLayoutSwitchScrollManager).also {
        if (it == null) {
            Log.e(this::class.java.simpleName, "Can not disable scroll without LinearLayoutSwitchScrollManager")
            return
        }
    }?.apply {
        if (isAllItemsOnScreen()) {
            isScrollHorizontalEnabled = false
            isScrollVerticalEnabled = false
        } else {
            isScrollHorizontalEnabled = true
            isScrollVerticalEnabled = true
        }
    }
}

@Deprecated("Does not need boolean", ReplaceWith("inflate(layout, parent)"))
fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.inflate(@LayoutRes layout: Int, parent: ViewGroup, ignore: Boolean) = inflate(layout,
        parent)

/**
 * attachToRoot is false so that the RecyclerView attaches the view itself, while the parent still
 * supplies the layout params.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.inflate(@LayoutRes layout: Int, parent: ViewGroup) = LayoutInflater.from(parent.context).inflate(layout, parent,
        false)
