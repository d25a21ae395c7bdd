/*
 * Keeps the complete list of (quantity, Sku) pairs in allItems, with every quantity starting at
 * zero. Searches run asynchronously over allItems, and onFilterFinished receives the matches.
 * filterOffset maps each filtered position back to its index in allItems, so quantity edits made
 * while searching still reach the complete list. The total and the button state are always
 * computed from allItems. Only SKUs with a positive quantity are sent to the cart. init must run
 * first because product is lateinit.
 */
package br.com.mibevel.product.presentation.skulist

import android.content.Context

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.data.AsyncFilter
import br.com.mibevel.utils.ui.extensions.stripAccents

class ProductSkuListPresenter(val view: ProductSkuListContract.View) : ProductSkuListContract.Presenter, AsyncFilter.Listener<Pair<Int, Sku>> {
    private lateinit var product: Product
    private val allItems = mutableListOf<Pair<Int, Sku>>()
    // Index in allItems for each position of the filtered list
    private val filterOffset = mutableListOf<Int>()
    private var filterItems = mutableListOf<Pair<Int, Sku>>()
    private var filter: AsyncFilter<Pair<Int, Sku>>? = null

    private val context: Context get() = MibevelApplication.getInstance() as Context

    private var isSearching: Boolean = false

    override fun init(product: Product) {
        this.product = product

        reinitialize()
    }

    override fun reinitialize() {
        allItems.clear()
        // Every SKU starts at quantity zero, so reinitialize discards any quantities already
        // entered.
        allItems.addAll(product.skus.map { Pair(0, it) })

        view.setSkuList(allItems)
    }

    override fun changeSkuQuantity(position: Int, quantity: Int) {
        // For example, if the filtered list shows allItems[2] and allItems[5], position 1 maps
        // through filterOffset to index 5.
        val i = if (isSearching) filterOffset[position] else position
        allItems[i] = allItems[i].copy(first = quantity)
        if (isSearching) filterItems[position] = allItems[i]

        var total = 0F
        var amount = 0

        allItems.forEach {
            amount += it.first
            // Uses the first seller's price only. For example, 2 units at 3.5 and 1 unit at 10
            // give a total of 17.0 and an amount of 3, which enables the button.
            total += it.first * it.second.sellers[0].Price
        }

        view.setTotalPrice(total)
        view.setAddToCartEnable(amount > 0)
    }

    override fun addToCart() {
        view.showLoadingDialog()
        // Each SKU with a positive quantity becomes a (product, sku, quantity) triple.
        CartProductManager.getInstance().addProducts(allItems.asSequence().filter { it.first > 0 }.map { Triple(product, it.second, it.first) }.toList(), object : ServiceObserver<Any>(Cart::class.java) {
            override fun onSuccess(result: Any?) {
                view.dismissLoadingDialog()
                view.onAddProductSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }, "product_detail")
    }

    override fun filter(query: String) {
        try {
            // Cancels any pending filter so its results cannot arrive after this query. Exceptions
            // from cancel are ignored.
            filter?.cancel(true)
        } catch (ignore: Exception) {}
        // SKU names go through the same stripAccents and lowercase steps inside the filter, so
        // both sides compare alike.
        val realQuery = query.stripAccents().trim().toLowerCase()

        if (realQuery.isEmpty()) {
            // A blank query leaves search mode and shows the full list with its current
            // quantities.
            isSearching = false
            view.setSkuList(allItems)
            return
        }

        filter = AsyncFilter<Pair<Int, Sku>>(this).apply{
            setFilter(AsyncFilter.Filter {
                // A SKU with a null name never matches.
                val name = it.second.name?.trim()?.stripAccents() ?: return@Filter false

                return@Filter name.toLowerCase().contains(realQuery)
            })
            setOrigin(allItems)
            execute()
        }
    }

    override fun onFilterFinished(result: List<Pair<Int, Sku>>?) {
        // A null result changes nothing.
        if (result == null) return
        isSearching = true

        // An empty result shows the empty state and leaves filterOffset and filterItems unchanged.
        if (result.isEmpty()) view.showEmptySearchResult()
        else {
            filterOffset.clear()
            result.forEach {
                // indexOf matches by Pair equality, so each offset is the index of the first equal
                // pair in allItems.
                filterOffset.add(allItems.indexOf(it))
            }
            filterItems = result.toMutableList()
            view.setSkuList(filterItems)
        }
    }
}
