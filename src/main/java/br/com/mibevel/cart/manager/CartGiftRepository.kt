/*
 * Sends gift selections to the cart service. addGift turns (giftId, items) pairs into GiftRequest
 * objects stamped with the current cart's id, then addGifts posts them as one JSON array. The
 * response goes through CartManager.defaultCartReturn to the callback.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftItem
import br.com.mibevel.provider.model.GiftRequest
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson

class CartGiftRepository : CartGiftManager {

    companion object {
        /**
         * Created once, when the companion is first initialized.
         */
        private val instance = CartGiftRepository()
        fun getInstance() = instance
    }

    override fun addGifts(gifts: List<GiftRequest>, callback: ServiceObserver<Cart>?) {
        Service.post("${baseUrl}/cart/gifts/add", Gson().toJson(gifts), CartManager.defaultCartReturn(callback))
    }

    override fun addGift(gifts: List<Pair<String, List<GiftItem>>>, callback: ServiceObserver<Cart>?) {

        // Without a current cart, no request is sent. A present callback gets MibevelError(-1), and
        // `?: Unit` covers a null callback.
        val cart = cartManager.getCart() ?: return callback?.onError(MibevelError(-1)) ?: Unit

        // Each pair becomes one request, e.g. [("g1", items)] gives one GiftRequest with giftId
        // "g1".
        addGifts(gifts.map {
            GiftRequest().apply {
                this.cartId = cart.id
                this.giftId = it.first
                this.items = it.second
            }
        }, callback)
    }

    /**
     * Getters read config on every access, so a changed URL applies to later calls.
     */
    private val baseUrl get() = MibevelServiceConfig.url
    private val cartManager get() = CartRepository.getInstance()
}
