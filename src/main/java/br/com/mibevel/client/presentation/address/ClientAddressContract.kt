/*
 * Declares the presenter and view roles for the client address form. The presenter loads an
 * address, autocompletes it from a postal code, removes or saves it, and checks whether saving
 * affects the seller white label store. The view fills fields, lists states, navigates, and
 * reports cart loss, missing addresses or errors. Loading and error display come from the
 * inherited interfaces.
 */
package br.com.mibevel.client.presentation.address

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ClientAddressContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun onRemoveSuccess()
        fun onSaveSuccess()
        fun setStateList(states: List<String>?)
        fun goOthersPostalCodeSwl(rangePostalCodeSwlModel: RangePostalCodeSwlModel?)
        fun goHome()
        fun emptySellerWhiteLabel()
        fun fillFields(address: ClientAddress)
        fun showAddressNotFound()
        fun showErrorSellerWhiteLabel()
        fun loseCartBySellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress)
    }

    interface Presenter {
        fun removeAddress()
        fun saveAddress(address: ClientAddress)
        fun init(address: ClientAddress?, isFromCheckout: Boolean)
        fun autoCompletePostalCode(postalCode: String, isFromCheckout: Boolean)
        fun checkSaveAddress(address: ClientAddress)
        fun redirectOptionsSellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress)
    }
}
