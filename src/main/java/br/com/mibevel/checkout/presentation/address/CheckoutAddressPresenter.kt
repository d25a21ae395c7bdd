/*
 * Drives the checkout address step by reading the cart from the repository singleton, keeping only
 * addresses with a non-empty street, number, state, neighborhood and postal code, and pushing that
 * list, the selected index and the freight options to the view. Selecting an address, choosing a
 * freight or removing items without freight each shows a loading dialog and calls a manager with a
 * ServiceObserver. On success, the returned cart's messages are consumed, the address or freight
 * display is redrawn from that cart, and the checkout step is updated. On error, the address and
 * freight actions show the error and redraw from the repository's stored cart.
 */
package br.com.mibevel.checkout.presentation.address

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class CheckoutAddressPresenter(val view: CheckoutAddressContract.View) :
    CheckoutAddressContract.Presenter {

    /**
     * A getter rather than a stored field, so each access asks the repository for its current
     * instance.
     */
    private val cartManager: CartRepository
        get() = CartRepository.getInstance()

    private val managerSwl = SellerWhiteLabelManager.getInstance()

    override fun init() {
        // no-op
    }

    override fun reload() {
        updateAddress()
    }

    override fun checkToAddAddress() {
        val cart = cartManager.getCart() ?: return

        if (!cart.isCanEditData) {
            return view.showRequireLoginToAddAddress()
        }

        // The selected address is passed only when it fails validation, so the add screen can
        // start from incomplete data. A complete or absent selection yields null.
        val address = if (!validForCheckout(cart.shipping?.selectedAddress)) cart.shipping?.selectedAddress else null
        view.openAddAddress(address)
    }

    override fun checkToEditAddress(address: ClientAddress) {
        val cart = cartManager.getCart() ?: return

        if (!cart.isCanEditData) {
            return view.showRequireLoginToEditAddress()
        }

        view.openEditAddress(address)
    }

    override fun selectAddress(address: ClientAddress) {
        val cart = cartManager.getCart() ?: return
        val selectedAddressId = cart.shipping?.selectedAddress?.addressId
        // Tapping the address that is already selected returns here, with no service call and no
        // loading dialog.
        if (selectedAddressId == address.addressId) return

        view.showLoadingDialog()
        CartAddressManager.getInstance()
            .addAddress(address, object : ServiceObserver<Cart>(Cart::class.java) {

                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                    CartConsumeMessages(view, result)
                    updateAddress(result)
                    view.updateCheckoutStep()


                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)

                    // Redraws from the repository's cart so the list shows the selection stored
                    // there, not the address that was tapped.
                    updateAddress()
                }
            })
    }

    override fun removeProductsWithoutFreight() {
        val cart = cartManager.getCart() ?: return
        val productsWithoutFreight = getProductsWithoutFreight(cart)
        if (productsWithoutFreight.isEmpty()) return

        view.showLoadingDialog()
        CartProductManager.getInstance()
            .removeProductItems(productsWithoutFreight, object : ServiceObserver<Cart>(Cart::class.java) {

                override fun onSuccess(result: Cart) {
                    // The messages list may be null, so one is created before appending the
                    // removal count. Removing 2 items appends "2 produtos removidos", which
                    // CartConsumeMessages then receives with the rest.
                    if (result.messages == null) {
                        result.messages = ArrayList()
                    }
                    result.messages?.add(MibevelError("${productsWithoutFreight.size} produtos removidos"))
                    view.dismissLoadingDialog()

                    CartConsumeMessages(view, result)

                    // Only freight and footer are refreshed here; the address list is left as it
                    // was.
                    updateFreight(result)
                    view.updateCheckoutStep()

                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
    }

    override fun onSelectFreight(group: FreightByGroup, freight: Freight) {
        view.showLoadingDialog()

        CartAddressManager.getInstance()
            .setFreight(group.products.map { it.skuId },freight, object : ServiceObserver<Cart>(Cart::class.java) {

                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()

                    CartConsumeMessages(view, result)
                    updateFreight(result)
                    view.updateCheckoutStep()


                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)

                    updateAddress()
                }
            })
    }

    override fun onClickSeeProducts(group: FreightByGroup) {
        view.onClickSeeProducts(group)
    }

    /** Methods **/
    fun updateAddress(cart: Cart? = null) {
        val mCart = cart ?: cartManager.getCart() ?: return
        val addresses = mCart.shipping?.availableAddresses
            ?.filter {
                validForCheckout(it)
            }

        if (addresses.isNullOrEmpty()) {
            view.showEmptyAddressList()
            view.hideFreight()

            return
        }

        // Yields -1 when the cart's selected address is missing or was filtered out as incomplete.
        val index = addresses.indexOfFirst { it.addressId == mCart.shipping?.selectedAddress?.addressId }
        view.setAddressList(addresses, index)

        updateFreight(mCart)
    }

    fun updateFreight(cart: Cart? = null) {
        val mCart = cart ?: cartManager.getCart() ?: return
        view.updateCartFooter(mCart)

        val productsWithoutFreight = getProductsWithoutFreight(mCart)
        if (productsWithoutFreight.isNotEmpty()) {
            // When every item lacks freight, an empty list is passed instead of the items. With 3
            // of 3 items lacking freight the view gets an empty list, and with 1 of 3 it gets that
            // one item. A null items list never matches, so the missing items are passed.
            if (productsWithoutFreight.size == mCart.items?.size) {
                view.showUnavailableFreightForProducts(emptyList())
            } else {
                view.showUnavailableFreightForProducts(productsWithoutFreight)
            }

            return
        }

        // With no groups, every item is shown as unavailable. With one group, the single-seller
        // layout is used, and with several, the per-seller list.
        val freights = FreightBySellerV2.create(mCart)
        if (freights.isEmpty()) {
            view.showUnavailableFreightForProducts(mCart.items ?: emptyList())

        } else if (freights.size == 1) {
            view.showFreightForSeller(freights[0])

        } else {
            view.showFreightBySeller(freights)
        }
    }

    /** Private Methods **/
    private fun getProductsWithoutFreight(cart: Cart): List<CartItem> {
        // An item counts as lacking freight when its freightIds is null or empty.
        return cart.items.filter { it.freightIds.isNullOrEmpty() }
    }

    private fun validForCheckout(address: ClientAddress?): Boolean {
        if (address == null) return false

        // All five fields must be non-empty; other address fields are not checked.
        return !address.street.isNullOrEmpty()
                && !address.number.isNullOrEmpty()
                && !address.state.isNullOrEmpty()
                && !address.neighborhood.isNullOrEmpty()
                && !address.postalCode.isNullOrEmpty()
    }
}
