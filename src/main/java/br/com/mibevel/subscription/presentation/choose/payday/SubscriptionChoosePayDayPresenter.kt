/*
 * Drives the screen where a subscription's pay day is changed. init keeps the group and loads the
 * offered days as text, marking the group's current day. onSelectOption sends the chosen day for
 * the group's id and passes the updated group to the view. init must run first, since
 * onSelectOption reads the saved group and the list.
 */
package br.com.mibevel.subscription.presentation.choose.payday

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class SubscriptionChoosePayDayPresenter(private val view: SubscriptionChoosePayDayContract.View)
    : SubscriptionChoosePayDayContract.Presenter {

    private lateinit var subscription: DTOSubscriptionGroup
    // Positions from onSelectOption index into this list, in the order shown.
    private var options: List<String> = emptyList()

    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription
        view.showLoadingDialog()
        // The full generic type is given so the reply is read as a list of strings.
        val type: Type = object : TypeToken<List<String>>() {}.type
        SubscriptionManager.getInstance().getAvailablePayDay(object : ServiceObserver<List<String>>(type) {
            override fun onSuccess(result: List<String>) {
                view.dismissLoadingDialog()
                // Example: offered ["5", "10", "15"] with current "10" gives index 1. Matching is
                // on exact text, so "05" would not match "5".
                options = result
                // -1 when the current pay day is not offered, which leaves nothing checked.
                view.setOptionsList(result, result.indexOf(subscription.purchase?.purchaseDay))
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                // Nothing can be chosen without the list.
                view.close()
            }
        })
    }

    override fun onSelectOption(position: Int) {
        // The day is sent as the same text that was listed.
        val payDay = options[position]
        view.showLoadingDialog()
        // A group without id sends an empty id.
        SubscriptionManager.getInstance().updateSubscriptionPayDay(subscription.id ?: "", payDay,
                object : ServiceObserver<DTOSubscriptionGroup>(DTOSubscriptionGroup::class.java) {
                    override fun onSuccess(result: DTOSubscriptionGroup) {
                        view.dismissLoadingDialog()
                        view.onSelectComplete(result)
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        // The screen stays open so another day can be picked.
                        view.showError(error)
                    }
                })
    }
}
