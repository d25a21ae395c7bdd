/*
 * Loads the pickup stores for the current cart, keeps only those with a freight, and lets the user
 * narrow them by state and then city before sending a store's freight to the cart. The calls go
 * init, selectState, selectCity, selectFreight. init fills stores asynchronously, selectState
 * remembers the state that selectCity filters with, and selectFreight applies the freight to the
 * cart items that offer it. A failed store load shows the error and closes the screen.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.checkout.pickuppoint.manager.PickUpPointRepository
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.provider.utils.ServiceObserver

import com.google.gson.reflect.TypeToken

/**
 * Narrows the cart's pickup stores by state, then city. Stores without a freight cannot be chosen
 * and are left out.
 */
class PickUpPointSelectStorePresenter(private val view: PickUpPointSelectStoreContract.View) : PickUpPointSelectStoreContract.Presenter {

    /**
     * Empty until getStores succeeds, so state and city choices made before then yield empty
     * lists.
     */
    private var stores: List<StoreLocation> = emptyList()
    /**
     * Null before any selectState. selectCity compares against it, so until then only stores with
     * an address but no state can match.
     */
    private var state: String? = null

    override fun init(seller: FreightBySeller?) {
        view.showLoadingDialog()
        // A TypeToken is needed because a plain class can't carry the element type of
        // List<StoreLocation>.
        PickUpPointRepository.getStores(CartRepository.getInstance().getCartId(), object : ServiceObserver<List<StoreLocation>?>(object : TypeToken<List<StoreLocation>>() {}.type) {
            override fun onSuccess(result: List<StoreLocation>?) {
                view.dismissLoadingDialog()
                // A null result becomes an empty list, which gives an empty state list.
                stores = result.orEmpty().filter { it.freight != null }
                // Stores with no address or state stay in stores but add no state. Example: SP,
                // RJ, SP become [RJ, SP].
                view.setStateList(stores.mapNotNull { it.addressInfo?.state }.distinct().sorted())
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                // The screen can't work without stores, so it closes after showing the error.
                view.finish()
            }
        })
    }

    override fun selectState(state: String) {
        this.state = state
        // Cities come only from stores in the chosen state, with duplicates removed and the rest
        // sorted.
        view.setCityList(stores.filter { it.addressInfo?.state == state }
                .mapNotNull { it.addressInfo?.city }.distinct().sorted())
    }

    override fun selectCity(city: String) {
        view.setStoreList(stores.filter { it.addressInfo?.state == state && it.addressInfo?.city == city })
    }

    override fun selectFreight(seller: FreightBySeller, freight: Freight) {
        // The freight goes to every cart item that offers it.
        val skus = CartRepository.getInstance().getCart()?.items.orEmpty()
                .filter { it.freightIds?.contains(freight.id) == true }
                .map { it.skuId }

        view.showLoadingDialog()
        // A missing cart, or no item listing this freight's id, sends an empty sku list. Items
        // with null freightIds never match. Unlike the detail screen, skus come from the whole
        // cart, not from one group.
        CartAddressManager.getInstance().setFreight(skus, freight, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                CartConsumeMessages(view, result)
                view.selectFreightSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}
