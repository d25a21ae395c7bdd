/*
 * Declares both sides of the order list screen: the Presenter receives startup, tab and paging
 * events, and the View, which also handles loading dialogs and errors, receives list, paging and
 * prompt updates, each for a given tab index.
 */
package br.com.mibevel.orders.presentation.list

import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface OrderListContract {
    interface Presenter {
        fun loadMore(tab: Int)
        fun reload(tab: Int)
        fun init()
        fun onTabSelected(tab: Int)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setTabs(tabs: List<String>)
        fun addOrderItems(tab: Int, orders: List<Order>)
        fun clearOrderList(tab: Int)
        fun dismissLoadingMore(tab: Int)
        fun setCanLoadMore(tab: Int, enabled: Boolean)
        fun showEmptyList(tab: Int)
        fun showRequireLogin(tab: Int)
        fun showRequireDocument(tab: Int)
    }
}
