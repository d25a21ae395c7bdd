/*
 * Drives the screen where a subscription's card is changed. init keeps the group, shows loading
 * and asks SubscriptionManager for the payment methods allowed for that group; the answer becomes
 * the option list, with the current method preselected. onSelectOption sends the method at the
 * chosen position as the new payment and hands the updated group back to the view. init must run
 * first, because onSelectOption reads both the saved group and the list.
 */
package br.com.mibevel.subscription.presentation.choose.creditcard

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Class with presenter part for MVP for Choose Credit Card activity
 */

class SubscriptionChooseCreditCardPresenter(private val view: SubscriptionChooseCreditCardContract.View)
    : SubscriptionChooseCreditCardContract.Presenter
{
    // Set by init and read by onSelectOption for the id to update.
    private lateinit var subscription: DTOSubscriptionGroup
    // Positions from onSelectOption index into this list, in the order shown.
    private var options: List<DTOSubscriptionPaymentMethod> = emptyList()

    override fun init(subscription: DTOSubscriptionGroup)
    {
        this.subscription = subscription
        view.showLoadingDialog()
        val type: Type = object : TypeToken<List<DTOSubscriptionPaymentMethod>>() {}.type
        // A group without id asks with an empty id.
        SubscriptionManager.getInstance()
            .getAvailablePayment(subscription.id ?: ""
                ,object: ServiceObserver<List<DTOSubscriptionPaymentMethod>>(type)
                {
                    override fun onSuccess(result: List<DTOSubscriptionPaymentMethod>)
                    {
                        view.dismissLoadingDialog()
                        options = result
                        // The current method is the one with the same system and card; -1 leaves
                        // nothing checked.
                        val current = subscription.purchase?.method
                        // Example: options [A/3, B/7] and a current method B with account 7 give
                        // index 1. When the group has no method, current is null and only an
                        // option with a null system and a null account id would match.
                        view.setOptionsList(result, result.indexOfFirst {
                            it.system == current?.system && it.account?.accountId == current?.account?.accountId
                        })
                    }

                    override fun onError(error: MibevelError)
                    {
                        view.dismissLoadingDialog()
                        view.showError(error)
                        // Nothing can be chosen without the list.
                        view.close()
                    }
                }
            )
    }

    override fun onSelectOption(position: Int)
    {
        // The position comes from the list given to setOptionsList, so it indexes the same entries
        // in the same order.
        val option = options[position]
        view.showLoadingDialog()
        SubscriptionManager.getInstance()
            .updateSubscriptionPayment(subscription.id ?: "", option
                ,object: ServiceObserver<DTOSubscriptionGroup>(DTOSubscriptionGroup::class.java)
                {
                    override fun onSuccess(result: DTOSubscriptionGroup)
                    {
                        view.dismissLoadingDialog()
                        view.onSelectComplete(result)
                    }

                    override fun onError(error: MibevelError)
                    {
                        view.dismissLoadingDialog()
                        // The screen stays open so another option can be picked.
                        view.showError(error)
                    }
                }
            )
    }
}
