/*
 * Defines how the subscription details screen and its presenter talk to each other. The presenter
 * receives the subscription and the user's management actions. It sends products, totals and
 * updated subscriptions back to the view, which shows loading and errors through the interfaces it
 * inherits.
 */
package br.com.mibevel.subscription.presentation.details

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionProduct
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionDetailsContract {

    interface Presenter {
        fun init(subscription: DTOSubscriptionGroup)
        fun cancelSubscription()
        fun skipNextPayment()
        fun unSkipNextPayment()
        fun pauseSubscription()
        fun resumeSubscription()
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setProducts(products: List<DTOSubscriptionProduct>)
        fun setSubscriptionDetail(detail: DTOSubscriptionGroup)
        /**
         * The presenter calls this after a successful status or skip change, right after
         * setSubscriptionDetail.
         */
        fun onSubscriptionUpdated(subscription: DTOSubscriptionGroup)
        fun finish()
    }
}
