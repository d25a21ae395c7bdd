/*
 * Implements SubscriptionManager over HTTP through Service. Each read builds a URL under the base
 * taken from a string resource and gives Service a callback that passes the raw response string or
 * error to the caller's observer. Every update method builds a partial DTOSubscriptionGroup
 * holding the id plus one changed value and sends it through updateSubscription. That method
 * PATCHes it as JSON and, on success, calls getSubscription, so the observer receives the group
 * read back from the server rather than the PATCH reply. Removing an item uses DELETE and placing
 * an order uses a POST with an empty body.
 */
package br.com.mibevel.subscription.manager

import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPlan
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPurchaseSettings
import com.google.gson.Gson
import java.net.URLEncoder

class SubscriptionRepository: SubscriptionManager {


    companion object {
        /**
         * Created eagerly and shared by callers; the repository has no fields of its own, so it
         * carries no state between requests.
         */
        val instance: SubscriptionRepository = SubscriptionRepository()
    }

    override fun getSubscriptions(email: String, callback: ServiceObserver<List<DTOSubscriptionGroup>>?) {

        // The email is URL-encoded as UTF-8, so characters such as '@' or '+' reach the server
        // intact inside the query string.
        val url = "$baseUrl/recurrence/listsubscriptiongroupedcustomer?customerId=${URLEncoder.encode(email, "UTF-8")}"
        Service.get(url, SubscriptionsCallback(callback))
    }

    override fun getSubscription(subscriptionId: String, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        val url = "$baseUrl/recurrence/getsubscriptiongrouped?groupName=$subscriptionId"
        Service.get(url, SubscriptionCallback(callback))
    }

    override fun getAvailableFrequency(subscriptionId: String, callback: ServiceObserver<List<DTOSubscriptionFrequency>>?) {

        val url = "$baseUrl/recurrence/listfrequencyoptions?groupName=$subscriptionId"
        Service.get(url, FrequencyOptionsCallback(callback))
    }

    override fun getAvailablePayment(subscriptionId: String, callback: ServiceObserver<List<DTOSubscriptionPaymentMethod>>?) {

        val url = "$baseUrl/recurrence/listpaymentsystems?groupName=$subscriptionId"
        Service.get(url, PaymentMethodsCallback(callback))
    }

    override fun getAvailablePayDay(callback: ServiceObserver<List<String>>?) {

        val url = "$baseUrl/recurrence/listpurchaseday"
        Service.get(url, PayDaysCallback(callback))
    }

    /**
     * The JSON body holds whatever fields the partial DTO carries, so the update callers below
     * control which values are sent.
     */
    override fun updateSubscription(subscription: DTOSubscriptionGroup, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        val url = "$baseUrl/recurrence/updatesubscriptiongroup?id=${subscription.id}"
        val parameters = Gson().toJson(subscription)
        Service.patch(url, parameters, object : ServiceCallback {

            override fun returnSuccess(stringReturn: String) {
                // A successful PATCH triggers a second GET, and the caller's observer only hears
                // once that request finishes, with the refreshed group or its error; a null id
                // becomes an empty groupName.
                getSubscription(subscription.id ?: "", callback)
            }

            override fun returnError(error: MibevelError) {
                // Errors from the PATCH go straight to the observer, and no follow-up GET is made.
                callback?.onError(error)
            }
        })
    }

    override fun updateSubscriptionStatus(subscriptionId: String, status: DTOSubscriptionGroup.Status, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        // The other constructor parameters keep their defaults, so the request is meant to change
        // only the status.
        val temp = DTOSubscriptionGroup(id = subscriptionId, mStatus = status)
        updateSubscription(temp, callback)
    }

    override fun updateSubscriptionSkipped(subscriptionId: String, skipped: Boolean, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        val temp = DTOSubscriptionGroup(id = subscriptionId, mSkipped = skipped)
        updateSubscription(temp, callback)
    }

    override fun updateSubscriptionFrequency(subscription: DTOSubscriptionGroup, frequency: DTOSubscriptionFrequency, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        // Serializing the plan and parsing it back with Gson yields a separate copy, so setting
        // the frequency below leaves the caller's subscription.plan unchanged; a null plan becomes
        // the JSON "null" and parses back to null.
        val temp = Gson().run {
            DTOSubscriptionGroup(id = subscription.id, plan = this.fromJson(this.toJson(subscription.plan), DTOSubscriptionPlan::class.java))
        }
        // When the copied plan is null, the safe call skips this step and no frequency is set on
        // the DTO that gets sent.
        temp.plan?.frequency = frequency
        updateSubscription(temp, callback)
    }

    override fun updateSubscriptionAddress(subscriptionId: String, address: ClientAddress, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        val temp = DTOSubscriptionGroup(id = subscriptionId, shipping = address)
        updateSubscription(temp, callback)
    }

    override fun updateSubscriptionPayment(subscriptionId: String, payment: DTOSubscriptionPaymentMethod, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        // The payment method is wrapped in purchase settings without a purchase day;
        // updateSubscriptionPayDay below builds the opposite case.
        val temp = DTOSubscriptionGroup(id = subscriptionId, purchase = DTOSubscriptionPurchaseSettings(method = payment))
        updateSubscription(temp, callback)
    }

    override fun updateSubscriptionPayDay(subscriptionId: String, payDay: String, callback: ServiceObserver<DTOSubscriptionGroup>?) {

        val temp = DTOSubscriptionGroup(id = subscriptionId, purchase = DTOSubscriptionPurchaseSettings(purchaseDay = payDay))
        updateSubscription(temp, callback)
    }

    override fun removeItem(subscriptionId: String, itemId: String, callback: ServiceObserver<String>?) {

        // The subscription id and item id are placed in the query string exactly as given, and the
        // observer receives the DELETE's raw response string.
        val url = "$baseUrl/recurrence/removesubscriptionitem?groupId=$subscriptionId&subscriptionItemId=$itemId"
        Service.delete(url, RemoveItemCallback(callback))
    }

    override fun placeOrder(subscriptionId: String, callback: ServiceObserver<String>?) {

        val url = "$baseUrl/recurrence/placeorder?groupId=$subscriptionId"
        // The POST body is empty; the group id in the URL alone names the subscription whose order
        // is placed.
        Service.post(url, "", PlaceOrderCallback(callback))
    }


    // PRIVATE
    private val baseUrl: String
        get() {
            // The base URL is read from the app's string resource on every access, so
            // MibevelApplication must already have an instance before any request is built.
            return MibevelApplication.getInstance().getString(R.string.MIBEVEL_SUBSCRIPTION_API)
        }
}
