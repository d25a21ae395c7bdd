/*
 * Defines callback pairs for cart-related requests. Each nested interface reports either a
 * MibevelError or a success value of one result type: a cart, an order, a freight list, a webview,
 * coupon orders, store locations or digital payment status.
 */
package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CouponsOrderList
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.provider.model.Webview

/**
 * Holds no state or methods of its own; it only groups the interfaces.
 */
class CartCallback {
    interface CartReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Cart)
    }

    interface OrderReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Order)
    }

    /**
     * Success delivers the whole freight list in a single call.
     */
    interface FreightsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Freight>)
    }

    interface WebviewReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Webview)
    }

    interface CouponsOrderListReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: CouponsOrderList)
    }

    /**
     * Success delivers the whole list of store locations in a single call.
     */
    interface StoreLocationsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<StoreLocation>)
    }

    interface CartDigitalPaymentStatusReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: DigitalPaymentStatus)
    }
}
