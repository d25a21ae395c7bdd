/*
 * Splits the search screen into a presenter that receives user actions and a view that renders
 * lists, loading state and navigation. The activity calls Presenter methods from its search view,
 * scanner and list taps, and the presenter answers only through the View methods.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * Contract for Search
 */
interface SearchContract {

    /**
     * Actions for Search screen
     */
    interface Presenter {
        fun init()
        fun openSearch(query: String)
        fun search(query: String)
        fun openSearchByEan(ean: String)
        fun saveSearchQuery(query: String)
    }

    /**
     * Responses for Search Layer
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun showSmallLoading()
        fun dismissSmallLoading()
        fun setRecentSearch(search: List<String>)
        fun setPopularSearch(search: List<String>)
        fun setProducts(products: List<Product>)
        fun setSuggestions(suggestions: List<String>)
        fun showSearchResult(criteria: SearchCriteria)
        fun openProduct(product: Product)
        fun showProductNotFoundError()
    }
}
