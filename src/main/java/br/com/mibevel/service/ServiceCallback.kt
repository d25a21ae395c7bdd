/*
 * Defines the string-and-error callback that the service layer reports to. create adapts an
 * optional ServiceObserver to it, and a null observer makes both outcomes do nothing.
 */
package br.com.mibevel.service

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

interface ServiceCallback {

    fun returnSuccess(stringReturn: String)

    fun returnError(error: MibevelError)

    companion object {
        // T only types the observer; nothing is converted, so the observer receives the raw
        // response text.
        inline fun <T> create(callback: ServiceObserver<T>?): ServiceCallback {
            return object : ServiceCallback {

                override fun returnSuccess(stringReturn: String) {
                    callback?.returnSuccess(stringReturn)
                }

                override fun returnError(error: MibevelError) {
                    callback?.onError(error)
                }
            }
        }
    }

    interface HeaderCallback {
        fun returnHeader(headers: Map<String, String>)
    }

}
