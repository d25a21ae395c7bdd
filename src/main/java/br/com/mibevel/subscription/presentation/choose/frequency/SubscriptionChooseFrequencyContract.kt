package br.com.mibevel.subscription.presentation.choose.frequency

import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

/**
 * Contract for MVP with interfaces between Presenter and View for Choose Delivery Frequency activity
 */

interface SubscriptionChooseFrequencyContract
{
    interface View: SubscriptionChooseContract.View
    {
        // The selected value is -1 when no option matches the current frequency.
        fun setOptionsList(options: List<DTOSubscriptionFrequency>, selected: Int, none: Any? = null)
        fun close()
    }

    interface Presenter: SubscriptionChooseContract.Presenter
    {
        // Called once from onCreate. It loads the available frequencies for this subscription.
        fun init(subscription: DTOSubscriptionGroup)
    }
}
