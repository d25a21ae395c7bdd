/*
 * Gift operations on the cart; unlike the sibling managers, getInstance returns the
 * CartGiftRepository singleton instead of casting CartManager.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftItem
import br.com.mibevel.provider.model.GiftRequest
import br.com.mibevel.provider.utils.ServiceObserver

interface CartGiftManager {
    fun addGifts(gifts: List<GiftRequest>, callback: ServiceObserver<Cart>?)
    fun addGift(gifts: List<Pair<String, List<GiftItem>>>, callback: ServiceObserver<Cart>?)

    companion object {
        fun getInstance() : CartGiftManager {
            return CartGiftRepository.getInstance()
        }
    }
}
