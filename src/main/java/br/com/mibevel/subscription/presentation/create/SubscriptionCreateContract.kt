/*
 * Contract between the subscription creation screen and its presenter: the view shows option
 * labels and reports completion or a cart error, while the presenter starts from a cart item or a
 * product, SKU and quantity.
 */
package br.com.mibevel.subscription.presentation.create

import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionCreateContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setOptionsList(options: List<String>, selected: Int)
        fun onSelectComplete()

        fun errorWhileAddingProductToCart()
        fun close()
    }

    interface Presenter {
        fun init(item: CartItem)
        fun init(product: Product, sku: Sku, quantity: Int)
        /**
         * Receives the index of the chosen label in the list given to setOptionsList.
         */
        fun selectOption(option: Int)
        fun close()
    }
}
