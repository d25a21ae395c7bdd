package br.com.mibevel.subscription.presentation.choose.creditcard

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

/**
 * Contract for MVP with interfaces between Presenter and View for Choose Credit Card activity
 */

interface SubscriptionChooseCreditCardContract
{
    interface View: SubscriptionChooseContract.View
    {
        // The selected value is an index into options. The none argument defaults to null and is
        // ignored by the activity.
        fun setOptionsList(options: List<DTOSubscriptionPaymentMethod>, selected: Int, none: Any? = null)
        fun close()
    }

    interface Presenter: SubscriptionChooseContract.Presenter
    {
        // Called once from the activity's onCreate, with a subscription that has already been
        // checked for null.
        fun init(subscription: DTOSubscriptionGroup)
    }
}
