/*
 * Pages a favorites list from FavoriteService into the view and keeps a local offset and total in
 * step with removals. getProductList and onShowLoadMore ask the service for REQUEST_SIZE items
 * starting at offset, and advance offset by REQUEST_SIZE on success. Removals, whether made here
 * through removeProduct or reported through onMessageEvent, move offset and total back by one so
 * the next page request does not skip an item. The flags isLoading, isRemoving and needUpdate
 * coordinate these asynchronous calls, so a load-more request made during a removal is held until
 * the removal succeeds.
 */
package br.com.mibevel.favorite.presentation

import android.content.Context
import android.widget.Toast
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.favoritepresenter.FavoriteCallback
import br.com.mibevel.favoritepresenter.FavoriteService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult

/**
 * This is the class that implements [FavoriteContract.Presenter].
 * It contains all business logic for the favorite list.
 */
class FavoritePresenter(private val view: FavoriteContract.View, private val context: Context) : FavoriteContract.Presenter {

    /**
     * Index of the next item to request: it grows by REQUEST_SIZE per loaded page and shrinks by
     * one per removal, so after two pages it is 20 and after one removal 19.
     */
    private var offset = 0
    /**
     * Item count reported by the last successful result, also decremented on removals;
     * onShowLoadMore stops requesting once offset reaches it.
     */
    private var total = 0
    /**
     * Monitor guarding offset, total and isLoading across the event, reload and load-more paths.
     */
    private val lock = Any()
    private var isLoading = false
    /**
     * True while a removal request is pending; onShowLoadMore checks it before issuing a page
     * request.
     */
    private var isRemoving = false
    /**
     * Records that onShowLoadMore was called during a removal, so the removal's success handler
     * can run it afterwards.
     */
    private var needUpdate = false
    private val REQUEST_SIZE = 10

    /**
     * Online events and ADD events refresh the whole list through forceUpdate. A REMOVE event is
     * applied locally only when it carries a product id and the adapter actually held that item;
     * otherwise the list is also refreshed.
     */
    override fun onMessageEvent(event: FavoriteManager.FavoriteEvent) {
        if (event.isOnline)
            view.forceUpdate()
        else {
            when {
                event.type === FavoriteManager.FavoriteEvent.Type.ADD -> {

                    view.forceUpdate()

                }
                event.type === FavoriteManager.FavoriteEvent.Type.REMOVE -> {

                    if (event.favorite != null && event.favorite.realProductId != null && view.removeIfExistsAdapter(event)) {

                        synchronized(lock) {
                            // One item left the list, so shifting both counters back keeps the
                            // next page starting at the right position.
                            offset -= 1
                            total -= 1


                            if (view.countItemAdapter() == 1) {
                                view.showEmpty()
                            }

                        }

                    } else {
                        view.forceUpdate()
                    }
                }
            }
        }

        // Runs after every event, whichever branch was taken.
        view.dismissLoadingDialog()

    }

    override fun reinitialize() {

    }

    override fun init() {
    }

    override fun updateProductList() {
        view.showLoadingDialog()
        synchronized(lock) {
            // Resetting offset makes the following request fetch the first page again.
            offset = 0
        }
        getProductList()
    }

    override fun getProductList() {
        val service = FavoriteService.getInstance(context)
        service.getFavorites(REQUEST_SIZE, offset, object : FavoriteCallback.SearchReturn {
            override fun returnSuccess(result: SearchResult) {
                // offset advances before setProductList runs, so its checks compare total with the
                // position after this page.
                offset += REQUEST_SIZE
                setProductList(result)
            }

            override fun returnError(error: MibevelError) {
                // Falls back to a generic text when the error carries no message.
                view.showError(error.message ?: "An error occurred!")
                // -2 is the "no connection" error code
                if (error.code != null && error.code == -2) {
                    view.showNoConnection(error)
                    view.dismissLoadingDialog()
                }

            }
        })
    }

    override fun setProductList(result: SearchResult) {
        // A null product list or a zero total goes straight to the empty state.
        if (result.products != null && (result.total != 0)) {
            total = result.total!!
            // On the last page (total not above the advanced offset), an empty page means nothing
            // is left to show; with total 10 and offset 10, zero products leads to showEmpty.
            if (!(total > offset)) {
                if (result.products != null) {
                    if (result.products!!.size == 0) {

                        view.dismissLoadingDialog()

                        view.showEmpty()
                        return
                    }
                }
            }

            if (result.products != null) {
                // An empty page while more items remain requests the next page at the already
                // advanced offset; with total 25 and offset 10, items 10 to 19 are asked for.
                if (result.products!!.size == 0) {
                    getProductList()
                    view.dismissLoadingDialog()
                    return

                }


            }

            view.dismissLoadingDialog()
            view.fillAdapter(result)

        } else {

            view.dismissLoadingDialog()
            view.showEmpty()

        }
    }

    override fun removeFavoriteContext(context: Context, product: Product) {
        FavoriteManager.removeFavoriteContext(context, product)

    }

    override fun removeProduct(product: Product) {

        // The loading dialog is shown before the empty check, and isRemoving is set before the
        // request starts.
        view.showLoadingDialog()
        isRemoving = true

        if (view.countItemAdapter() == 0) {
            view.showEmpty()
            return
        }
        val service = FavoriteService.getInstance(context)
        // The server request identifies the product by realId.
        service.removeFavorite(product.realId, object : FavoriteCallback.FavoriteReturn {

            override fun returnSuccess(result: ReturnMessage) {
                if (result.success) {

                    // Only a confirmed success updates the local favorite store and shifts the
                    // paging counters back by one.
                    removeFavoriteContext(context, product)
                    isRemoving = false
                    offset -= 1
                    total -= 1

                    // Runs the load-more request that onShowLoadMore held back while this removal
                    // was pending.
                    if (needUpdate) {
                        needUpdate = false
                        onShowLoadMore()
                    }
                    view.dismissLoadingDialog()
                } else {
                    isRemoving = false
                    Toast.makeText(context, "Não foi possível remover dos favoritos o produto " + product.toString() + ".Name ", Toast.LENGTH_SHORT).show()
                    view.dismissLoadingDialog()
                }
            }

            override fun returnError(error: MibevelError) {

                isRemoving = false
                // Code -2 shows the text from MibevelErrorMessage; any other error shows a generic
                // message naming the product.
                if (error.code != null && error.code == -2) {
                    Toast.makeText(context, MibevelErrorMessage.getMessage(context, error), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Não foi possível remover dos favoritos o produto " + product.toString() + ".Name ", Toast.LENGTH_SHORT).show()
                }
                // After a failed removal the list is reloaded from the first page.
                updateProductList()
                view.dismissLoadingDialog()


            }
        })
    }


    override fun onShowLoadMore() {

        // The check and the start of the request happen under one lock, so two calls cannot both
        // see isLoading false and request the same page.
        synchronized(lock) {
            view.showLoadingDialog()
            if (isLoading)
                return

            // All reported items have already been requested, so there is nothing more to fetch.
            if (offset >= total) {
                if (view.countItemAdapter() == 1)
                    view.dismissLoadingDialog()
                else
                    view.dismissLoadingDialog()
                return
            }

            // A removal is in progress; load more once it finishes
            if (isRemoving) {
                needUpdate = true
                view.dismissLoadingDialog()
                return
            }

            // Set before the request so that repeated calls return early until a result or an
            // error arrives.
            isLoading = true
            val service = FavoriteService.getInstance(context)
            service.getFavorites(REQUEST_SIZE, offset, object : FavoriteCallback.SearchReturn {
                override fun returnSuccess(result: SearchResult) {

                    synchronized(lock) {

                        offset += REQUEST_SIZE
                        isLoading = false
                        // total is refreshed from each page, so server-side changes to the count
                        // are picked up.
                        total = result.total!!

                        if (result.products != null) {
                            view.addMore(result.products as MutableList<Product>)
                        }

                        // The empty state appears only when every page has been requested and the
                        // adapter holds no items.
                        if (offset >= total && view.countItemAdapter() == 0) {
                            view.showEmpty()
                        }

                    }
                    view.dismissLoadingDialog()

                }

                override fun returnError(error: MibevelError) {

                    synchronized(lock) {
                        // offset only advances on success, so clearing the flag lets a later call
                        // retry the same offset.
                        isLoading = false
                    }

                    view.showError(error.message)

                    if (error.code != null && error.code == -2) {
                        Toast.makeText(context, MibevelErrorMessage.getMessage(context, error), Toast.LENGTH_SHORT).show()
                    }
                    view.dismissLoadingDialog()
                }
            })
            view.dismissLoadingDialog()
        }
    }
}
