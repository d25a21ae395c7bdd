/*
 * Posts the cart id as JSON to the cart/getstores endpoint and relays the outcome to the optional
 * observer.
 */
package br.com.mibevel.checkout.pickuppoint.manager

import br.com.mibevel.checkout.pickuppoint.model.dto.DTOGetStoreList
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.google.gson.Gson

object PickUpPointRepository : PickUpPointManager {

    /**
     * With a null callback the request is still sent, but both outcomes are dropped.
     */
    override fun getStores(cartId: String?, callback: ServiceObserver<List<StoreLocation>>?) {
        Service.post("$baseUrl/cart/getstores", Gson().toJson(DTOGetStoreList(cartId)), object : ServiceCallback {

            override fun returnSuccess(stringReturn: String) {
                // The raw response string is passed on unparsed.
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    /**
     * This is re-read on each call, so the configured URL must be set before getStores runs, or
     * the !! throws.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url!!

}
