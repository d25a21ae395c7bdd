/*
 * Exposes bank slip generation as a singleton that forwards the order to the cart service with the
 * application context. It turns the cart callback's success and error into the matching calls on a
 * ServiceObserver.
 */
package br.com.mibevel.orders.manager

import android.content.Context

import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication

object OrderManager {

    /**
     * Resolved on first use, so the application instance must exist before the first call.
     */
    private val context by lazy {
        MibevelApplication.getInstance() as Context
    }

    fun generateBankSlip(order: Order, callback: ServiceObserver<Order>?) {
        CartService.getInstance(context).generateBankSlip(order, object : CartCallback.OrderReturn {
            override fun returnSuccess(result: Order) {
                // The observer may be null, and then the result or error is dropped.
                callback?.onSuccess(result)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }

        })
    }
}
