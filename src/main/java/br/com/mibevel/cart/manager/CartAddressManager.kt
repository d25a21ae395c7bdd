/*
 * Address and freight operations on the cart, each reporting the updated Cart through an optional
 * ServiceObserver; getInstance casts the CartManager object to this interface.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.utils.ServiceObserver

interface CartAddressManager {

    fun setFreight(
        skuId: List<String>,
        freight: Freight,
        callback: ServiceObserver<Cart>? = null
    )
    fun addAddress(address: ClientAddress, callback: ServiceObserver<Cart>? = null)
    companion object {
        fun getInstance() = CartManager as CartAddressManager
    }
}
