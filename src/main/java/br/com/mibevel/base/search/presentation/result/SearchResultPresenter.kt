package br.com.mibevel.base.search.presentation.result

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.singleton.StoreConfig

open class SearchResultPresenter(private val view: SearchResultContract.View) : SearchResultContract.Presenter {

    companion object {
        const val PAGE_SIZE = 20
    }

    private lateinit var criteria: SearchCriteria
    private var selectedFilters: List<FacetItem> = listOf()

    /**
     * Products received since the last reload; the next page starts at this offset.
     */
    private var loaded = 0

    /**
     * False until the first page arrives: an error before it closes the screen.
     */
    private var started = false

    /**
     * Each request takes a new id, so a reply to a replaced request (e.g. a page of the previous
     * ordination) is dropped.
     */
    private var requestId = 0

    /**
     * The store's orderBy configuration maps each OrderBy value to its label.
     */
    private val ordinations: List<Pair<String, String>> by lazy {
        StoreConfig.getJsonAsMap(ConfigurationEnum.orderBy)?.toList() ?: listOf()
    }

    override fun init(criteria: SearchCriteria, title: String?, term: String?, fromSearch: Boolean) {
        this.criteria = criteria
        selectedFilters = criteria.facetItems ?: listOf()

        // Without a title, or with an empty one, the term names the screen.
        view.setScreenTitle(if (title.isNullOrEmpty()) term.orEmpty() else title)
        if (!term.isNullOrEmpty()) {
            view.setSearchTerm(fromSearch, term)
        }
        view.setProductListDisplayType(StoreConfig.getConfigurationDisplayType())
        showSelectedFilters()

        reload()
    }

    override fun loadMore() {
        // Disabled first so scrolling starts no second request while this one is pending.
        view.setCanLoadMore(false)
        view.setLoadingMoreVisibility(true)
        search()
    }

    override fun openChangeOrdination() {
        view.openOrdinationDialog(ordinations, ordinations.indexOfFirst { it.first == criteria.orderBy })
    }

    override fun openFilter() {
        view.openFilter(criteria, selectedFilters)
    }

    override fun selectOrdination(ordination: Pair<String, String>) {
        criteria.orderBy = ordination.first
        reload()
    }

    override fun selectFilter(filter: List<FacetItem>?) {
        selectedFilters = filter ?: listOf()
        // An empty selection is left out of the request rather than sent as [].
        criteria.setFacetItems(if (selectedFilters.isEmpty()) null else selectedFilters)
        showSelectedFilters()
        reload()
    }

    private fun showSelectedFilters() {
        if (selectedFilters.isEmpty()) {
            view.hideFilterList()
        } else {
            view.showFilterList(selectedFilters)
        }
    }

    /**
     * Starts again from the first page; the list is cleared when that page arrives.
     */
    private fun reload() {
        loaded = 0
        view.setCanLoadMore(false)
        view.setLoadingMoreVisibility(false)
        view.showLoadingDialog()
        search()
    }

    private fun search() {
        val id = ++requestId
        val firstPage = loaded == 0

        criteria.setOffset(loaded)
        criteria.size = PAGE_SIZE

        SearchService.getInstance().search(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                if (id != requestId) return

                if (firstPage) {
                    view.dismissLoadingDialog()
                    onFirstPage(result)
                } else {
                    view.setLoadingMoreVisibility(false)
                    addPage(result)
                }
            }

            override fun onError(error: MibevelError) {
                if (id != requestId) return

                if (firstPage) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                    if (!started) {
                        view.closeDueToErrorWhileStartingSearch()
                    }
                } else {
                    view.setLoadingMoreVisibility(false)
                    view.showError(error)
                    // Scrolling again retries the same page.
                    view.setCanLoadMore(true)
                }
            }
        })
    }

    private fun onFirstPage(result: SearchResult) {
        started = true
        view.clearProductList()
        view.setTotalProducts(result.total ?: 0)
        // With filters applied the button stays usable, so a selection that finds nothing can be
        // undone.
        view.setFilterEnabled(result.hasFacet || selectedFilters.isNotEmpty())

        if (result.products.isNullOrEmpty()) {
            view.showEmptySearchPlaceHolder()
            return
        }

        addPage(result)
    }

    private fun addPage(result: SearchResult) {
        val products = result.products ?: listOf()
        loaded += products.size
        view.addProducts(products)

        // A short page is the last one, e.g. 8 products when 20 were asked for.
        val total = result.total
        view.setCanLoadMore(products.size >= PAGE_SIZE && (total == null || loaded < total))
    }
}
