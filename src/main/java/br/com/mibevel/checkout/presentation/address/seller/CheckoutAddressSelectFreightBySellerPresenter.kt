/*
 * Keeps the seller freight screen in step with the cart. init remembers the seller id and shows
 * the parsed freight straight away. Every later refresh rebuilds this seller's freight from a
 * cart: either the one returned by a freight change or the one held by CartRepository. If the
 * seller is no longer in that cart, the screen is closed.
 */
package br.com.mibevel.checkout.presentation.address.seller

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class CheckoutAddressSelectFreightBySellerPresenter(private val view: CheckoutAddressSelectFreightBySellerContract.View) : CheckoutAddressSelectFreightBySellerContract.Presenter {

    /**
     * Looked up on every access rather than cached, so each refresh reads whatever
     * CartRepository.getInstance() returns at that moment.
     */
    private val cartManager: CartRepository
        get() = CartRepository.getInstance()

    private var loaded = false
    /**
     * Empty until init runs; a freight without a seller id also leaves it empty, and updateFreight
     * matches sellers against this value.
     */
    private var sellerId: String = ""

    override fun init(freight: FreightBySellerV2) {
        sellerId = freight.sellerId ?: ""
        view.showFreight(freight)
    }

    // The first call only marks the screen as loaded, since init already showed the freight.
    override fun reload() {
        if (!loaded) {
            loaded = true
        } else {
            updateFreight()
        }
    }

    override fun onSelectFreight(group: FreightByGroup, freight: Freight) {
        view.showLoadingDialog()
        // Sends the SKU ids of every product in the group with the chosen freight; the loading
        // dialog is dismissed on both outcomes before anything else is shown.
        CartAddressManager.getInstance().setFreight(group.products.map { it.skuId }, freight, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                // No cart comes back on error, so the view is redrawn from the cart held by
                // CartRepository.
                updateFreight()
            }

            override fun onSuccess(result: Cart?) {
                view.dismissLoadingDialog()
                result?.let {
                    CartConsumeMessages(view, it)
                }
                updateFreight(result)
            }

        })
    }

    /**
     * With no argument it falls back to the repository's cart. A null cart leaves the view
     * untouched, while a cart lacking this seller closes the screen.
     */
    private fun updateFreight(mCart: Cart? = null) {
        val cart = mCart ?: cartManager.getCart()
        cart?.let {
            val freight = FreightBySellerV2.create(cart = it).firstOrNull { it.sellerId == sellerId }
            if (freight == null) {
                view.closeDueToCriticalError()
                return
            }

            view.showFreight(freight)
        }
    }

    override fun onClickSeeProducts(group: FreightByGroup) {
        view.onClickSeeProducts(group)
    }
}
