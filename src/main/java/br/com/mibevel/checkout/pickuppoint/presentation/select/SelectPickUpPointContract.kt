/*
 * Contract for the pickup point list: the presenter turns a freight group into view models, and
 * the view shows them.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select

import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.provider.model.FreightByGroup

interface SelectPickUpPointContract {

    interface View {
        fun showPickUpPoints(points: List<PickUpPointFreightViewModel>)
    }

    interface Presenter {
        /**
         * Lists the pickup freights of the group.
         */
        fun init(freightByGroup: FreightByGroup)
    }
}
