/*
 * Filters a fixed item list against typed queries and shows the result on a view. init and reset
 * show the full list. search shows a loading indicator, cancels any running AsyncFilter and starts
 * a new one; its listener hides the indicator and shows either the matches or the empty state. A
 * query that matched nothing is remembered, so longer queries starting with it are skipped until
 * reset.
 */
package br.com.mibevel.utils.base.presentation.filter

import br.com.mibevel.utils.data.AsyncFilter
import org.apache.commons.lang3.StringUtils

abstract class ListFilterPresenter<T>(protected val view: ListFilterContract.View<T>) : ListFilterContract.Presenter<T> {
    private var filter: AsyncFilter<T>? = null
    private var items: List<T> = emptyList()
    /**
     * Raw text of a query that matched nothing; empty means none is remembered, and reset clears
     * it.
     */
    private var firstQueryNotSuccessful = ""

    override fun init(items: List<T>) {
        this.items = items
        if (items.isEmpty()) {
            view.showEmptyItemList()
        } else {
            view.showItemList(items)
        }
    }

    override fun search(query: String, autocomplete: Boolean) {
        // A query extending one that already found nothing can't find anything either
        if (firstQueryNotSuccessful.isNotEmpty() && query.length >= firstQueryNotSuccessful.length && query.startsWith(firstQueryNotSuccessful)) {
            // Example: after "ab" finds no items, "abc" returns here with no loading shown and the
            // empty state left as it is, while "a" runs normally.
            return
        }

        val runIfContinue = {
            if (autocomplete)
                view.dismissAutoCompleteLoading()
            else
                view.dismissLoadingDialog()
        }

        if (autocomplete)
            view.showAutoCompleteLoading()
        else
            view.showLoadingDialog()

        try {
            filter?.cancel(true)
        } catch (ignore: Exception) {
        }

        // Accents are stripped and case is lowered on both the query and the item text, so "Café"
        // matches "cafe". The query is converted once, outside the per-item predicate.
        val convertedQuery = convertAccents(query).toLowerCase()
        filter = AsyncFilter(createReturn(query, runIfContinue)).also {
            it.setFilter { s -> convertAccents(getItemTextToCompare(s)).toLowerCase().contains(convertedQuery) }
            // Ordering compares the raw order text with String.compareTo, so unlike matching it
            // stays case- and accent-sensitive.
            it.setOrder(Comparator { o1, o2 -> getItemTextToOrder(o1).compareTo(getItemTextToOrder(o2)) })
            it.origin = items
            it.execute()
        }
    }

    override fun reset() {
        firstQueryNotSuccessful = ""
        try {
            filter?.cancel(true)
        } catch (ignore: Exception) {
        }
        filter = null
        view.dismissAutoCompleteLoading()
        if (items.isEmpty()) {
            view.showEmptyItemList()
        } else {
            view.showItemList(items)
        }
    }

    private fun createReturn(query: String, runIfFinished: () -> Unit): AsyncFilter.Listener<T> {
        return object : AsyncFilter.Listener<T> {
            override fun onFilterFinished(items: List<T>?) {
                runIfFinished.invoke()
                if (items!!.isEmpty()) {
                    firstQueryNotSuccessful = query
                    view.showEmptyItemList()
                } else
                    view.showItemList(items)
            }
        }
    }

    private fun convertAccents(string: String?): String {
        return StringUtils.stripAccents(string)
    }

    protected abstract fun getItemTextToCompare(item: T): String
    protected abstract fun getItemTextToOrder(item: T): String
}
