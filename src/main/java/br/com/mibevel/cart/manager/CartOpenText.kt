/*
 * Add, remove and update open-text entries on the cart, each with an optional callback for the
 * resulting Cart; getInstance casts CartManager to this interface.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.OpenText
import br.com.mibevel.provider.utils.ServiceObserver

interface CartOpenText {
    fun addOpenText(openText: OpenText, callback: ServiceObserver<Cart>? = null)
    fun removeOpenText(openText: OpenText, callback: ServiceObserver<Cart>? = null)
    fun updateOpenText(openText: OpenText, callback: ServiceObserver<Cart>? = null)

    companion object {
        fun getInstance() = CartManager as CartOpenText
    }
}
