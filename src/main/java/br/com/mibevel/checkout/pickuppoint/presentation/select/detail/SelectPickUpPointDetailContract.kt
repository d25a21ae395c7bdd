/*
 * Contract for the pickup point detail screen. The presenter is first given the freight group and
 * the chosen point. It then fills the view with the point's information, business hours, products
 * and the delivery window section. selectPickUpPoint confirms the choice, and success is reported
 * through onSelectPickUpPointSuccess.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select.detail

import br.com.mibevel.checkout.pickuppoint.model.PickUpPointBusinessHourViewModel
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface SelectPickUpPointDetailContract {

    /**
     * The view also provides loading dialog, error handling and toast behavior through the three
     * interfaces it extends.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun setPickUpPointInformation(point: PickUpPointFreightViewModel, hours: List<PickUpPointBusinessHourViewModel>)
        /**
         * Shown for a freight that has delivery windows, and hidden with hideDeliveryWindow
         * otherwise.
         */
        fun showDeliveryWindow(freight: Freight)
        fun hideDeliveryWindow()
        fun setProductList(products: List<CartItem>, countAvailableProducts: Int?)
        /**
         * Called once the selection is confirmed.
         */
        fun onSelectPickUpPointSuccess()
    }

    interface Presenter {
        fun init(freightByGroup: FreightByGroup, pickUp: PickUpPointFreightViewModel)
        /**
         * window is required only when the pickup freight has delivery windows.
         */
        fun selectPickUpPoint(window: DeliveryWindow?)
    }
}
