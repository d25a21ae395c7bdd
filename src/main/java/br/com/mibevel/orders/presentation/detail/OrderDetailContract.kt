/*
 * Pairs an order-detail presenter, which loads an order from a content string and can add its
 * products to the cart, with a view that displays the order or closes.
 */
package br.com.mibevel.orders.presentation.detail

import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface OrderDetailContract {
    interface Presenter {
        fun init(content: String)

        fun addAllProductsToCart()
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

        fun showOrder(order: Order)

        fun finish()
    }
}
