/*
 * Pairs the SKU list presenter with its view. The presenter takes the product, quantity edits,
 * search queries and add-to-cart requests. It answers through view callbacks for the list, the
 * total, the button state and the results. List items pair a quantity with a SKU.
 */
package br.com.mibevel.product.presentation.skulist

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface ProductSkuListContract {
    interface Presenter {
        fun init(product: Product)
        fun reinitialize()
        fun changeSkuQuantity(position: Int, quantity: Int)
        fun addToCart()
        fun filter(query: String)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun setSkuList(items: List<Pair<Int, Sku>>)
        fun setTotalPrice(price: Float)
        fun setAddToCartEnable(enable: Boolean)
        fun showEmptySearchResult()
        fun showInitConnectionError()
        fun onAddProductSuccess()
        fun finish()
    }
}
