/*
 * Sets or clears the cart coupon, reporting the resulting Cart to an optional callback;
 * getInstance casts CartManager to this interface.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

interface CartCouponManager {
    fun setCoupon(coupon: String?, callback: ServiceObserver<Cart>?)

    companion object {
        @Deprecated(
            "Does not need Context",
            ReplaceWith("getInstance()", "br.com.mibevel.cart.manager.CartCouponManager.Companion.getInstance")
        )
        // The context is unused; this forwards to getInstance().
        fun getInstance(context: Context) = Companion.getInstance()
        fun getInstance() = CartManager as CartCouponManager
    }
}
