/*
 * Drives the subscription details screen. init stores the subscription and pushes its products and
 * totals to the view. Each action shows the loading dialog and sends one status or skip update for
 * the stored id through SubscriptionManager, using a fresh callback of the same shape. On success
 * the returned subscription refreshes the totals and goes to onSubscriptionUpdated; on error the
 * loading dialog is dismissed and the error is shown. init must run before any action.
 */
package br.com.mibevel.subscription.presentation.details

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup

class SubscriptionDetailsPresenter(val view: SubscriptionDetailsContract.View) : SubscriptionDetailsContract.Presenter {
    /**
     * Assigned in init; any action called before init throws UninitializedPropertyAccessException.
     */
    private lateinit var subscription: DTOSubscriptionGroup


    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription

        // A null product list becomes an empty one, so the adapter then shows no rows and no
        // footer.
        view.setProducts(subscription.products ?: listOf())
        view.setSubscriptionDetail(subscription)
    }

    override fun cancelSubscription() {
        view.showLoadingDialog()
        // Requires a non-null id; a null id throws before any request is sent.
        SubscriptionManager.getInstance().updateSubscriptionStatus(
                subscription.id!!,
                DTOSubscriptionGroup.Status.CANCELED,
                createDefaultCallback()
        )

    }

    override fun skipNextPayment() {
        view.showLoadingDialog()
        // true marks the next payment as skipped; unSkipNextPayment sends false to the same call.
        SubscriptionManager.getInstance().updateSubscriptionSkipped(
                subscription.id!!,
                true,
                createDefaultCallback()
        )
    }

    override fun unSkipNextPayment() {
        view.showLoadingDialog()
        SubscriptionManager.getInstance().updateSubscriptionSkipped(
                subscription.id!!,
                false,
                createDefaultCallback()
        )
    }

    override fun pauseSubscription() {
        view.showLoadingDialog()
        SubscriptionManager.getInstance().updateSubscriptionStatus(
                subscription.id!!,
                DTOSubscriptionGroup.Status.PAUSED,
                createDefaultCallback()
        )

    }

    override fun resumeSubscription() {
        view.showLoadingDialog()
        SubscriptionManager.getInstance().updateSubscriptionStatus(
                subscription.id!!,
                DTOSubscriptionGroup.Status.ACTIVE,
                createDefaultCallback()
        )

    }
    /**
     * A new observer is built for each request; it only talks to the view and leaves the stored
     * subscription as it is.
     */
    private fun createDefaultCallback() = object : ServiceObserver<Any?>(DTOSubscriptionGroup::class.java) {
        override fun onSuccess(result: Any?) {
            // The cast expects a DTOSubscriptionGroup; any other result type throws
            // ClassCastException.
            val subscription = result as DTOSubscriptionGroup
            view.dismissLoadingDialog()
            // The totals are refreshed before the view is told of the update; the products are not
            // sent again.
            view.setSubscriptionDetail(subscription)
            view.onSubscriptionUpdated(subscription)
        }

        override fun onError(error: MibevelError) {
            view.dismissLoadingDialog()
            view.showError(error)
        }
    }

}
