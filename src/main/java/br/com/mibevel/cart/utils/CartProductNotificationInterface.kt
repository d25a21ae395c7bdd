/*
 * Declares the callbacks that a cart operation makes around adding, updating and removing a
 * product: begin before the request, then success with the resulting cart, fail with the error, or
 * abort.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

interface CartProductNotificationInterface {

    fun beginAddProduct()
    fun abortAddProduct()
    fun successAddProduct(cart: Cart)
    fun failAddProduct(error: MibevelError)

    fun beginUpdateProduct()
    fun abortUpdateProduct()
    fun successUpdateProduct(cart: Cart)
    fun failUpdateProduct(error: MibevelError)

    fun beginRemoveProduct()
    fun abortRemoveProduct()
    fun successRemoveProduct(cart: Cart)
    fun failRemoveProduct(error: MibevelError)

    companion object {
        // The constant's text differs from its name.
        const val CREATE_CART_PRODUCT_NOTIFICATION = "CREATE_CART_PRODUCT_MANAGER"
    }
}
