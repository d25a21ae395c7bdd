/*
 * Defines the contract for the checkout address step. The presenter loads and reloads addresses,
 * handles selecting, adding and editing them, and removes cart items that have no freight. The
 * view shows the address list, freight options by seller or group, products that cannot ship and
 * the updated cart footer.
 */
package br.com.mibevel.checkout.presentation.address

import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightContract
import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutAddressContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface, CheckoutBaseContract.View {
        /**
         * selected is the index of the chosen address within addresses.
         */
        fun setAddressList(addresses: List<ClientAddress>, selected: Int)
        fun openEditAddress(address: ClientAddress)
        fun openAddAddress(address: ClientAddress? = null)
        fun showRequireLoginToAddAddress()
        fun showRequireLoginToEditAddress()
        fun showFreightBySeller(freight: List<FreightBySellerV2>)
        fun showUnavailableFreightForProducts(products: List<CartItem>)
        fun showFreightForSeller(freight: FreightByGroup)
        fun hideFreight()
        fun onClickSeeProducts(group: FreightByGroup)
        fun showEmptyAddressList()
        fun updateCartFooter(cart: Cart)
    }

    /**
     * Extending the freight selection listener lets the presenter receive that screen's callbacks
     * directly.
     */
    interface Presenter : CheckoutAddressSelectFreightContract.Listener {
        fun init()
        fun reload()
        fun checkToAddAddress()
        fun checkToEditAddress(address: ClientAddress)
        fun selectAddress(address: ClientAddress)
        fun removeProductsWithoutFreight()
    }
}
