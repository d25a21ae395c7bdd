/*
 * After a successful add, opens the cart module and passes it the newly added item under the key
 * "warranty". A snapshot of the cart is taken in beginAddProduct and compared with the returned
 * cart through CartProductNotification.computeDifference. Update and remove callbacks do nothing.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import android.util.Log
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController

class CartProductOpenCartAndExtendedWarranty(private val context: Context) : CartProductNotificationInterface {

    private var memorized: Cart? = null

    override fun beginAddProduct() {
        memorized = CartManager.getCart()
    }

    override fun abortAddProduct() {
        memorized = null
    }

    override fun successAddProduct(cart: Cart) {
        // If beginAddProduct was not called, memorized is null and every cart item counts as new,
        // so the first cart item is the one chosen.
        val changes = CartProductNotification.computeDifference(cart, memorized).filter {
            it.second > 0
        }

        when {
            // Even when no increase is found, the cart still opens, just without a warranty item.
            changes.isEmpty() -> {
                Log.e(javaClass.simpleName, "Unexpected result. No changes detected")
                RedirectController.redirect(context, ModuleName.CART)
            }
            else -> {
                // When several items increased, only the first one in cart order is passed.
                val params = Pair("warranty", changes[0].first)
                RedirectController.redirect(context, ModuleName.CART, params)
            }
        }

        // Cleared after every successful add, so a later add without a begin call compares against
        // no snapshot.
        memorized = null
    }

    override fun failAddProduct(error: MibevelError) {
        memorized = null
    }

    override fun beginUpdateProduct() {
    }

    override fun abortUpdateProduct() {
    }

    override fun successUpdateProduct(cart: Cart) {
    }

    override fun failUpdateProduct(error: MibevelError) {
    }

    override fun beginRemoveProduct() {
    }

    override fun abortRemoveProduct() {
    }

    override fun successRemoveProduct(cart: Cart) {
    }

    override fun failRemoveProduct(error: MibevelError) {
    }

}
