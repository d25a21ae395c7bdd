/*
 * A singleton that returns the Home model. If caching is on and the cached copy has elements, it
 * serves that copy. Otherwise it calls the storepreference/home endpoint through Service.get,
 * whose raw response is passed to a ServiceObserver typed to Home. A successful network result is
 * stored in the cache under the same id.
 */
package br.com.mibevel.home.manager

import android.os.Handler

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelServiceConfig

internal class HomeRepository : HomeManager {

    companion object {
        private val instance = HomeRepository()

        fun getInstance(): HomeRepository {
            return instance
        }
    }


    override fun getHome(id: String?, cache: Boolean, callback: ServiceObserver<Home>?) {
        if (cache) {
            val home = Cache().getHome(id)
            // A cached Home whose elements are null or empty counts as a miss, and the code falls
            // through to the network.
            if (home != null && home.elements != null && home.elements!!.isNotEmpty()) {
                // The Handler is created without arguments, so it posts to the calling thread's
                // Looper. The callback therefore runs after getHome returns.
                Handler().post {
                    callback?.onSuccess(home)
                }
                return
            }
        }

        // For example, id "abc" gives baseUrl + "/storepreference/home?id=abc", and a null id
        // gives no query string.
        val url = baseUrl + "/storepreference/home" + (if (id == null) "" else "?id=$id")

        val observer = object : ServiceObserver<Home>(Home::class.java) {
            override fun onSuccess(result: Home) {
                // The cache is written only when the caller asked for caching, and the entry is
                // keyed by the same id that is read above.
                if (cache)
                    Cache().saveHome(result, id)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                callback?.onError(error)
            }
        }

        Service.get(url, object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                observer.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                observer.onError(error)
            }

        })
    }

    /**
     * The base URL is read on every call. The !! throws if MibevelServiceConfig.url is still null.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url!!

}
