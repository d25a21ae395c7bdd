/*
 * Declares the subscription service operations: reading one subscription, reading a customer's
 * subscriptions by email, and listing the frequencies, payment methods and pay days on offer,
 * along with updates, item removal and order placement. Every method returns Unit, so results
 * reach callers only through the optional ServiceObserver. The implementation comes from
 * getInstance, which returns SubscriptionRepository.instance.
 */
package br.com.mibevel.subscription.manager

import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod

interface SubscriptionManager {

    /**
     * The callback defaults to null here, so a caller may omit it; getAvailablePayDay and the
     * single-field update methods have no default, so the argument must be passed, even as null.
     */
    fun getAvailableFrequency(subscriptionId: String, callback: ServiceObserver<List<DTOSubscriptionFrequency>>? = null)

    fun getAvailablePayment(subscriptionId: String, callback: ServiceObserver<List<DTOSubscriptionPaymentMethod>>? = null)

    fun getAvailablePayDay(callback: ServiceObserver<List<String>>?)

    fun getSubscription(subscriptionId: String, callback: ServiceObserver<DTOSubscriptionGroup>? = null)

    fun getSubscriptions(email: String, callback: ServiceObserver<List<DTOSubscriptionGroup>>? = null)

    fun updateSubscription(subscription: DTOSubscriptionGroup, callback: ServiceObserver<DTOSubscriptionGroup>? = null)

    fun updateSubscriptionAddress(subscriptionId: String, address: ClientAddress, callback: ServiceObserver<DTOSubscriptionGroup>?)

    /**
     * Unlike the other single-field updates, this takes the whole subscription rather than its id.
     */
    fun updateSubscriptionFrequency(subscription: DTOSubscriptionGroup, frequency: DTOSubscriptionFrequency, callback: ServiceObserver<DTOSubscriptionGroup>?)

    fun updateSubscriptionPayment(subscriptionId: String, payment: DTOSubscriptionPaymentMethod, callback: ServiceObserver<DTOSubscriptionGroup>?)

    fun updateSubscriptionPayDay(subscriptionId: String, payDay: String, callback: ServiceObserver<DTOSubscriptionGroup>?)

    fun updateSubscriptionSkipped(subscriptionId: String, skipped: Boolean, callback: ServiceObserver<DTOSubscriptionGroup>?)

    fun updateSubscriptionStatus(subscriptionId: String, status: DTOSubscriptionGroup.Status, callback: ServiceObserver<DTOSubscriptionGroup>?)

    fun removeItem(subscriptionId: String, itemId: String, callback: ServiceObserver<String>? = null)

    fun placeOrder(subscriptionId: String, callback: ServiceObserver<String>? = null)

    companion object {
		// Returns a non-null manager, unlike the view interfaces, which are looked up through the
		// controller.
		fun getInstance(): SubscriptionManager {
		    return SubscriptionRepository.instance
		}
    }
}
