/*
 * Loads orders page by page with a token from ClientUtils and pushes them to the view. reload
 * caches the token, clears the list and requests page 1, while loadMore requests nextPage. Both go
 * through loadPage, whose callbacks update nextPage, isEmpty and the view. A generation number
 * captured per request lets replies from before the latest reload be ignored.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.DTOGetOrders
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.base.ClientUtils

open class OrderListPresenter(private val view: OrderListContract.View) : OrderListContract.Presenter {
    /**
     * nextPage is advanced only by a non-empty page.
     */
    private var nextPage = 1
    private var isEmpty = false
    private val context: Context by WeakLazy { MibevelApplication.getInstance() as Context }
    private var token: String = ""
    /**
     * Bumped by each reload so replies to requests made before it are recognised.
     */
    private var generation = 0

    override fun init() {
        view.setTabs(listOf(""))
    }

    private fun loadPage(page: Int, tab: Int) {
        val gen = generation
        ClientService.getInstance(context).getOrders(DTOGetOrders(token, page), object : ClientCallback.OrdersReturn {
            override fun returnSuccess(result: List<Order>) {
                // A reply from before a reload only clears the loading-more indicator, since the
                // list and the dialog now belong to the newer request.
                if (gen != generation) {
                    if (page > 1) view.dismissLoadingMore(tab)
                    return
                }
                if (page == 1)
                    view.dismissLoadingDialog()
                else
                    view.dismissLoadingMore(tab)

                // A non-empty page re-enables paging and advances nextPage, so results for page 2
                // set it to 3. An empty later page leaves paging disabled, as loadMore left it,
                // which ends the list.
                if (!result.isEmpty()) {
                    view.setCanLoadMore(tab, true)
                    nextPage = page + 1
                    view.addOrderItems(tab, result)
                } else if (page <= 1) {
                    view.showEmptyList(tab)
                    // Stops onTabSelected from requesting the empty list again.
                    isEmpty = true
                }
            }

            override fun returnError(error: MibevelError) {
                if (gen != generation) {
                    if (page > 1) view.dismissLoadingMore(tab)
                    return
                }
                if (page == 1)
                    view.dismissLoadingDialog()
                else {
                    view.dismissLoadingMore(tab)
                    // Re-enabling paging lets a retry request the same nextPage.
                    view.setCanLoadMore(tab, true)
                }
                view.showError(error)
            }
        })
    }

    override fun loadMore(tab: Int) {
        // Paging is disabled before the request so a second loadMore cannot start while this one
        // runs.
        view.setCanLoadMore(tab, false)
        loadPage(nextPage, tab)
    }

    override fun onTabSelected(tab: Int) {
        if (isEmpty)
            return

        // A tab reloads only when no page has loaded yet.
        if (nextPage == 1)
            reload(tab)
    }

    override fun reload(tab: Int) {
        // The token is looked up only while empty; after that the cached value is reused.
        if (token.isEmpty()) {
            val data = ClientUtils.get()
            val t: String? = data?.getToken()
            if (t == null || t.isEmpty()) {
                view.showRequireLogin(tab)
                return
            }
            token = t
        }

        isEmpty = false
        view.setCanLoadMore(tab, false)
        view.showLoadingDialog()
        view.clearOrderList(tab)
        nextPage = 1
        // Marks every reply still pending from earlier requests as stale.
        generation++
        loadPage(1, tab)
    }
}
