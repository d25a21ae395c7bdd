/*
 * Drives a search screen through its view. On init it shows either a popular-search list fetched
 * from the service or the recent queries stored on the device. As the user types, it runs small
 * autocomplete searches, and each observer carries a cancel flag so only the newest request's
 * reply reaches the view. Opening a search saves the query in a shared-preferences JSON list of up
 * to four recent entries, newest first, which showRecentSearch reads back. Both product searches
 * go through doSearch, which subclasses can override.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJson
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Suppress("UNCHECKED_CAST")
open class SearchPresenter(private val view: SearchContract.View): SearchContract.Presenter {
    companion object {
        const val KEY_SEARCH_QUERY_CACHE = "cachedList"

        /**
         * The search method sets the cancel flag on the previous observer, so a late reply to an
         * older request is dropped instead of overwriting newer results.
         */
        abstract class SearchObserver : ServiceObserver<SearchResult>(SearchResult::class.java) {
            var cancel = false
        }
    }

    /**
     * Holds the observer of the most recent autocomplete request and stays null until the first
     * query of three or more characters.
     */
    private var lastSearch: SearchObserver? = null

    override fun init() {
        // If the popular list fails to load, the recent searches are shown instead; when the
        // option is off, they are shown straight away.
        if (StoreConfig.getBoolean(ConfigurationEnum.showPopularListOnSearch)) {
            (view as LoadingDialogInterface).showLoadingDialog()
            SearchService.getInstance()
                    .getPopularSearch(object : ServiceObserver<List<String>>(List::class.java) {

                        override fun onSuccess(result: List<String>) {
                            view.dismissLoadingDialog()
                            view.setPopularSearch(result)
                        }

                        override fun onError(error: MibevelError) {
                            view.dismissLoadingDialog()
                            showRecentSearch()
                        }
                    })
        } else {
            showRecentSearch()
        }
    }

    override fun search(query: String) {
        // A query such as "ab" starts no request and leaves any pending request's callbacks
        // active.
        if (query.length < 3) {
            return
        }

        // Only the old observer's callbacks are silenced; its service call is not stopped.
        lastSearch?.cancel = true
        val observer = object : SearchObserver() {
            override fun onSuccess(result: SearchResult) {
                if (cancel) return

                view.dismissSmallLoading()
                onSearchResult(result)
            }

            override fun onError(error: MibevelError) {
                if (cancel) return

                view.dismissSmallLoading()
                view.showError(error)
            }
        }

        lastSearch = observer

        view.showSmallLoading()
        createSearchCriteria(query).apply {
            // Autocomplete mode, capped at five results.
            autoComplete = true
            size = 5

            doSearch(this, observer)
        }
    }

    override fun openSearch(query: String) {
        ExternalApis.sendSearchReturn(query)
        saveSearchQuery(query)
        view.showSearchResult(createSearchCriteria(query))
    }

    override fun saveSearchQuery(query: String) {
        if (query.isEmpty())
            return

        // Moves the query to the front and removes its older copy. With cache [b, a, c] and query
        // a, the list becomes [a, b, a, c], position is 1, and removing index 2 gives [a, b, c].
        // An empty cache gives just [query].
        val cache = getLatestSearch()
        val position = cache.indexOf(query)
        val list = mutableListOf(query)

        list.addAll(cache)
        if (position in 0 until cache.size) {
            list.removeAt(position + 1)
        }

        // Trims everything from index 4 onward, so the oldest entries fall off the end.
        while (list.size > 4) {
            list.removeAt(4)
        }

        val editor = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance()).edit()
        editor.putJson(KEY_SEARCH_QUERY_CACHE, list)
        editor.apply()
    }

    override fun openSearchByEan(ean: String) {
        (view as LoadingDialogInterface).showLoadingDialog()

        val criteria = SearchCriteria()
        criteria.setEAN(ean)

        doSearch(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                view.dismissLoadingDialog()
                val products = result.products
                // A null or empty product list counts as not found, and one hit opens that product
                // directly. Several hits show the full result list for the same EAN criteria.
                if (products.isNullOrEmpty()) {
                    view.showProductNotFoundError()
                } else if (products.size == 1) {
                    view.openProduct(products.first())
                } else {
                    view.showSearchResult(criteria)
                }
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * Both search and openSearchByEan reach the service through this single call, which subclasses
     * can replace.
     */
    open protected fun doSearch(criteria: SearchCriteria, observer: ServiceObserver<SearchResult>){
        SearchService.getInstance().search(criteria, observer)
    }

    fun showRecentSearch() {
        view.setRecentSearch(getLatestSearch())
    }

    private fun getLatestSearch(): List<String> {
        val sharedPreferences = MibevelConfig.getInstance()
                .getSharedPreferences(MibevelApplication.getInstance())
        // Any exception while parsing the stored JSON falls back to an empty list.
        try {
            return Gson().fromJson<List<String>>(sharedPreferences
                    .getString(KEY_SEARCH_QUERY_CACHE, "") ?: "", object : TypeToken<List<String>>() {}.type)
        } catch (ignored: Exception) {
        }

        return emptyList()
    }

    private fun createSearchCriteria(query: String): SearchCriteria {
        val criteria = SearchCriteria()
        criteria.query = query

        return criteria
    }

    private fun onSearchResult(result: SearchResult) {
        // Products take priority. With no products, non-null terms are shown as suggestions;
        // otherwise the view receives an empty product list.
        if (!result.products.isNullOrEmpty()) {
            view.setProducts(result.products ?: emptyList())
        } else if (result.terms != null) {
            view.setSuggestions(result.terms ?: emptyList())
        } else
            view.setProducts(result.products ?: emptyList())
    }
}
