/*
 * Reacts only to a successful add, by opening the cart module. Every other begin, abort, fail,
 * update and remove callback does nothing, so no cart state is kept.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController

class CartProductOpenCart(private val context: Context) : CartProductNotificationInterface {

    override fun beginAddProduct() {}

    override fun abortAddProduct() {}

    /**
     * Opens the cart regardless of what the returned cart contains.
     */
    override fun successAddProduct(cart: Cart) {
        RedirectController.redirect(context, ModuleName.CART)
    }

    override fun failAddProduct(error: MibevelError) {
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
