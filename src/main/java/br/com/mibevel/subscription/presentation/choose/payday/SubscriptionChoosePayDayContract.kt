/*
 * Extends the shared choose contract for the pay-day screen: the presenter is started with the
 * group to edit, and the view can be told to close.
 */
package br.com.mibevel.subscription.presentation.choose.payday

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

interface SubscriptionChoosePayDayContract {
    interface View : SubscriptionChooseContract.View {
        fun close()
    }

    interface Presenter : SubscriptionChooseContract.Presenter {
        fun init(subscription: DTOSubscriptionGroup)
    }
}
