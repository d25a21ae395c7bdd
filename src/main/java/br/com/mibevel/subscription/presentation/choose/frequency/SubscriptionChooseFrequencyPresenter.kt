/*
 * Loads the delivery frequencies available for a subscription and saves the one the user picks.
 * init stores the subscription, shows a loading dialog and requests the frequencies. On success it
 * keeps them in options and sends them to the view with the current plan's entry preselected; on
 * error it reports the error and closes the view. onSelectOption then reads options by list
 * position, sends the update and hands the returned group to the view. init must have run, and its
 * request must have succeeded, before onSelectOption is called.
 */
package br.com.mibevel.subscription.presentation.choose.frequency

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Class with presenter part for MVP for Choose Delivery Frequency activity
 */

class SubscriptionChooseFrequencyPresenter(private val view: SubscriptionChooseFrequencyContract.View)
    : SubscriptionChooseFrequencyContract.Presenter
{
    private lateinit var subscription: DTOSubscriptionGroup
    private var options: List<DTOSubscriptionFrequency> = emptyList()

    override fun init(subscription: DTOSubscriptionGroup)
    {
        this.subscription = subscription
        view.showLoadingDialog()
        // list type for deserializing the service response
        val type: Type = object : TypeToken<List<DTOSubscriptionFrequency>>() {}.type
        SubscriptionManager.getInstance()
            .getAvailableFrequency(subscription.id ?: ""
                ,object: ServiceObserver<List<DTOSubscriptionFrequency>>(type)
                {
                    override fun onSuccess(data: List<DTOSubscriptionFrequency>)
                    {
                        view.dismissLoadingDialog()
                        options = data
                        // The current plan's interval picks the preselected row. With intervals 7,
                        // 15 and 30 and a plan interval of 15, the index is 1; with no match, the
                        // index is -1.
                        view.setOptionsList(data, data.indexOfFirst { it.interval == subscription.plan?.frequency?.interval })
                    }

                    override fun onError(error: MibevelError)
                    {
                        view.dismissLoadingDialog()
                        view.showError(error)
                        // A failed load closes the screen, while a failed update below leaves it
                        // open so the user can choose again.
                        view.close()
                    }
                }
            )
    }

    override fun onSelectOption(position: Int)
    {
        val option = options[position]
        view.showLoadingDialog()
        SubscriptionManager.getInstance()
            .updateSubscriptionFrequency(subscription, option
                ,object: ServiceObserver<DTOSubscriptionGroup>(DTOSubscriptionGroup::class.java)
                {
                    override fun onSuccess(data: DTOSubscriptionGroup)
                    {
                        view.dismissLoadingDialog()
                        view.onSelectComplete(data)
                    }

                    override fun onError(error: MibevelError)
                    {
                        view.dismissLoadingDialog()
                        view.showError(error)
                    }
                }
            )
    }
}
