/*
 * Defines how the seller freight screen and its presenter talk. The view also offers loading
 * dialogs, error display and toasts, which the presenter uses around cart calls. The presenter
 * doubles as the freight view's listener, so selection events reach it directly.
 */
package br.com.mibevel.checkout.presentation.address.seller

import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightContract
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutAddressSelectFreightBySellerContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun showFreight(freight: FreightByGroup)
        fun closeDueToCriticalError()
        fun onClickSeeProducts(group: FreightByGroup)
    }

    interface Presenter : CheckoutAddressSelectFreightContract.Listener {
        fun init(freight: FreightBySellerV2)
        fun reload()
    }
}
