/*
 * Extends the choose contract so the presenter can close the view. The presenter takes the group
 * through init before use and can reload its addresses.
 */
package br.com.mibevel.subscription.presentation.choose.address

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

interface SubscriptionChooseAddressContract {

    interface View: SubscriptionChooseContract.View {
        fun close()
    }

    interface Presenter : SubscriptionChooseContract.Presenter {
        fun init(subscription: DTOSubscriptionGroup)
        fun reload()
    }
}
