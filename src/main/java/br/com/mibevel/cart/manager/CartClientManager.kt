/*
 * Client operations on the cart: attach, remove and read the client, plus a flag for skipping
 * client validation. Changes report the resulting Cart through a ServiceObserver, and getInstance
 * casts CartManager to this interface.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

interface CartClientManager {
    fun isSkipClientValidation(): Boolean
    fun setSkipClientValidation(skip: Boolean)

    fun addClient(client: AddClient, callback: ServiceObserver<Cart>?)
    fun removeClient(callback: ServiceObserver<Cart>?)
    fun getClient(): AddClient

    companion object {
        @Deprecated(
            "Does not need Context",
            ReplaceWith("getInstance()", "br.com.mibevel.cart.manager.CartClientManager.Companion.getInstance")
        )
        /**
         * The context is ignored; this delegates to the no-argument form.
         */
        fun getInstance(context: Context) = Companion.getInstance()
        fun getInstance() = CartManager as CartClientManager
    }
}
