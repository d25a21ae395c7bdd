/*
 * Defines the two sides of the pick-up store selection screen. The presenter takes the seller and
 * the user's state and city choices, and pushes state, city and store lists back to the view. The
 * view also inherits loading, error and toast behavior.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface PickUpPointSelectStoreContract {

    interface View : LoadingDialogInterface,
            ErrorHandlerInterface,
            MibevelToastInterface {

        fun finish()
        fun setStateList(states: List<String>)
        fun setCityList(cities: List<String>)
        fun setStoreList(stores: List<StoreLocation>)
        fun selectFreightSuccess()

    }

    interface Presenter {

        fun init(seller: FreightBySeller?)
        fun selectState(state: String)
        fun selectCity(city: String)
        fun selectFreight(seller: FreightBySeller, freight: Freight)

    }

}
