/*
 * Pairs a presenter and a view for the search result screen. The presenter is started by init with
 * a search criteria, an optional title and term, and a flag for whether it came from search. After
 * that it drives paging, ordering and filtering. The view shows titles, totals, product lists,
 * loading state, an ordering dialog, a filter screen and an empty placeholder. Each ordination is
 * a pair of strings, and the ordering dialog gets an int marking the selected one.
 */
package br.com.mibevel.base.search.presentation.result

import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface SearchResultContract {

    interface Presenter {
        fun init(criteria: SearchCriteria, title: String?, term: String?, fromSearch: Boolean)
        fun loadMore()
        fun openChangeOrdination()
        fun openFilter()

        fun selectOrdination(ordination: Pair<String, String>)
        fun selectFilter(filter: List<FacetItem>?)
    }

    /**
     * Inherits the loading dialog, error handling and toast calls alongside the screen's own
     * methods.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun setScreenTitle(title: String)
        fun setSearchTerm(fromSearch: Boolean, term: String)
        fun setProductListDisplayType(type: DisplayEnum)
        fun setTotalProducts(total: Int)
        fun setFilterEnabled(enabled: Boolean)

        fun openOrdinationDialog(ordinations: List<Pair<String, String>>, selected: Int)
        fun closeDueToErrorWhileStartingSearch()
        fun openFilter(criteria: SearchCriteria, selected: List<FacetItem>)

        fun addProducts(products: List<Product>)
        fun clearProductList()
        fun setCanLoadMore(enabled: Boolean)
        fun setLoadingMoreVisibility(visible: Boolean)

        fun showFilterList(filters: List<FacetItem>)
        fun hideFilterList()

        fun showEmptySearchPlaceHolder()
    }
}
