/*
 * Implements the search contract as one eagerly created instance. getRelatedSku wraps the
 * relationship code in a JSON body and posts it through Service, with the observer adapted by
 * ServiceCallback.create.
 */
package br.com.mibevel.search.manager

import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SearchRepository: SearchManager {

    companion object {
        private val instance: SearchRepository = SearchRepository()

        fun getInstance(): SearchRepository {
            return instance
        }
    }

    override fun getRelatedSku(relationship: String, callback: ServiceObserver<List<Sku>>?) {
        val url = getBaseUrl() + "/Search/Skus/byrelationcode"
        // The code is serialized under the key "Id", so relationship "ABC" is sent as
        // {"Id":"ABC"}.
        val dataString = Gson().toJson(AnonymousGetRelatedSku(relationship))
        Service.post(url, dataString, ServiceCallback.create<List<Sku>>(callback))
    }

    private fun getBaseUrl(): String {
        // A null configured URL leaves only the path, so the post targets
        // "/Search/Skus/byrelationcode" with no host.
        return MibevelServiceConfig.url ?: ""
    }

    /** Request body for the related SKU search. */
    class AnonymousGetRelatedSku(@SerializedName("Id") val id: String)

}
