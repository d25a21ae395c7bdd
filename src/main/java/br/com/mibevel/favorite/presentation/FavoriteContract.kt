package br.com.mibevel.favorite.presentation

import android.content.Context
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * Favorite Screen. It contains all requirements to Favorite Screen.
 * - [FavoriteActivity]
 * - [FavoritePresenter]
 */
interface FavoriteContract {

    /**
     * The view bundles toasts, the loading dialog and error handling, so the presenter sends all
     * user feedback through it.
     */
    interface View : MibevelToastInterface, LoadingDialogInterface, ErrorHandlerInterface {

        fun openProduct(product: Product)

        fun forceUpdate()

        fun addToCart(product: Product)

        fun addMore(products: MutableList<Product>)

        fun fillAdapter(result: SearchResult)

        fun showNoConnection(noConnectionMessage: MibevelError)

        fun DismissLoadingDialog()

        fun showEmpty()

        /**
         * Returns true only when the event's item was found and removed from the adapter; the
         * presenter then adjusts its counters instead of reloading.
         */
        fun removeIfExistsAdapter(event: FavoriteManager.FavoriteEvent): Boolean

        /**
         * The presenter compares this count with 0 and 1 to decide when to show the empty state.
         */
        fun countItemAdapter(): Int

        fun showMessageEvent(event: FavoriteManager.FavoriteEvent)

        fun showError(error: String?)

    }

    interface Presenter {

        /**
         * Get Favorite List
         */
        fun getProductList()

        /**
         * Update the Favorite List
         */
        fun updateProductList()

        /**
         * Set the Favorite List
         * result
         */
        fun setProductList(result: SearchResult)

        /**
         * Remove a favorite product from list.
         */
        fun removeProduct(product: Product)

        /**
         * Load the next page of the list.
         */
        fun onShowLoadMore()


        /**
         * Remove Favorite from context.
         */
        fun removeFavoriteContext(context: Context, product: Product)

        /**
         * Online events and additions cause a full reload; offline removals are applied in place
         * when the item is found.
         */
        fun onMessageEvent(event: FavoriteManager.FavoriteEvent)

        fun reinitialize()

        fun init()

    }
}
