/*
 * Passes a Service reply to an optional observer: the success string goes to returnSuccess, an
 * error to onError, and a null observer drops both.
 */
package br.com.mibevel.subscription.manager

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.ServiceCallback

class SubscriptionsCallback(private val callback: ServiceObserver<*>?): ServiceCallback {

    override fun returnSuccess(stringReturn: String) {
        callback?.returnSuccess(stringReturn)
    }

    override fun returnError(error: MibevelError) {
        callback?.onError(error)
    }
}
