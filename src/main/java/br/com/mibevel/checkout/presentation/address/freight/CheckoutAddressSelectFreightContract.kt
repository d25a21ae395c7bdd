package br.com.mibevel.checkout.presentation.address.freight

import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup

interface CheckoutAddressSelectFreightContract {

    interface View {
        /**
         * null: a group of extra items; empty: no seller name; else the seller name.
         */
        fun setFreightTitle(title: String?)
        /**
         * position is the selected row, -1 for none.
         */
        fun setFreightList(freights: List<FreightOptionViewModel>, position: Int)
        fun setSelectedFreight(position: Int)
        fun setSubFreightGroup(group: FreightByGroup?)
        /**
         * freight is null while no store has been chosen.
         */
        fun showSelectedWithdraw(group: FreightByGroup, freight: Freight?)
        fun hideWithdrawOption()
        fun showDeliveryWindow(freight: Freight)
        fun hideDeliveryWindow()
        fun showProducts(freight: FreightByGroup)
        fun hideProducts()
    }

    interface Presenter {
        fun setFreightGroup(group: FreightByGroup)
        fun setListener(listener: Listener)
        fun selectFreight(freight: FreightOptionViewModel)
        fun selectDeliveryWindow(window: DeliveryWindow)
        fun hasSelectedFreight(): Boolean
        fun hasSelectedWithdraw(): Boolean
    }

    /**
     * Receives the choices made in the freight view, which the screen's presenter sends to the
     * cart.
     */
    interface Listener {
        fun onSelectFreight(group: FreightByGroup, freight: Freight)
        fun onClickSeeProducts(group: FreightByGroup)
    }
}
