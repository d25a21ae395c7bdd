/*
 * Declares the related-SKU search contract, and getInstance always returns the single shared
 * SearchRepository.
 */
package br.com.mibevel.search.manager

import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver

interface SearchManager {

    companion object {
        fun getInstance(): SearchManager {
            return SearchRepository.getInstance()
        }
    }

    fun getRelatedSku(relationship: String, callback: ServiceObserver<List<Sku>>?)

}
