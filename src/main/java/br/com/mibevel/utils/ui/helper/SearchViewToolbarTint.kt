package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.view.MenuItem
import androidx.appcompat.widget.SearchView

/**
 * Wraps the toolbar's search menu item (whose action view is a SearchView) and tints it in the
 * store's toolbar colours.
 */
class SearchViewToolbarTint(activity: Activity, item: MenuItem?) {

    val item: MenuItem = requireNotNull(item) { "The menu has no search item" }

    val view: SearchView = this.item.actionView as SearchView

    init {
        SearchMenuItemTintHelper.tint(this.item)
    }

    fun expand() {
        item.expandActionView()
    }

    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener) {
        view.setOnQueryTextListener(listener)
    }

    fun setOnActionExpandListener(listener: MenuItem.OnActionExpandListener) {
        item.setOnActionExpandListener(listener)
    }
}
