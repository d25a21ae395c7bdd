/*
 * Decides what the list screen shows from the current client: with no client it sends the user to
 * the about screen and closes, otherwise it loads that client's subscriptions by email. The
 * request shows a loading dialog first and both outcomes dismiss it; an empty result also leads to
 * the about screen and closes, while an error is shown before the screen closes.
 */
package br.com.mibevel.subscription.presentation.list

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SubscriptionListPresenter(private val view: SubscriptionListContract.View) : SubscriptionListContract.Presenter {

    override fun init() {
        val client = ClientUtils.get()
        if (client == null) {
            view.openSubscriptionAbout()
            view.finish()

            return
        }

        load()
    }

    private fun load() {
        val client = ClientUtils.get() ?: return
        // Without an email, load returns silently before any loading dialog is shown.
        val email = client.email ?: return

        view.showLoadingDialog()

        // The TypeToken keeps the List element type at runtime for the observer.
        val type: Type = object : TypeToken<List<DTOSubscriptionGroup>>() {}.type
        SubscriptionManager.getInstance().getSubscriptions(email, object : ServiceObserver<List<DTOSubscriptionGroup>>(type) {
            override fun onSuccess(result: List<DTOSubscriptionGroup>) {
                view.dismissLoadingDialog()

                if (result.isEmpty()) {
                    view.openSubscriptionAbout()
                    view.finish()
                } else {
                    view.showSubscriptions(result)
                }
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()

                view.showError(error)
                view.finish()
            }
        })
    }
}
