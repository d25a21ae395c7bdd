/*
 * Serves as the View half of SearchResultContract. It reads the criteria, title, term and source
 * from its intent, hands them to the presenter in onCreate, and afterwards renders what the
 * presenter tells it. User actions (sort, filter, display switch and scrolling for more) go back
 * to the presenter, and filter choices travel through FacetActivity and return in
 * onActivityResult. The products list is shared with the current GridProductAdapter, so appends
 * and clears are followed by adapter notifications. ExternalApis is initialized on resume and
 * disposed on pause.
 */
package br.com.mibevel.base.search.presentation.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.FacetActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.GridProductAdapter
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.getJsonExtra
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.setPagination
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Products of a term, category, collection or brand, with paging, ordination, facet filters and a
 * grid/list switch.
 */
open class SearchResultActivity : MibevelBaseActivity(), SearchResultContract.View {

    companion object {
        /**
         * Intent keys; the criteria travel as JSON through putJsonExtra and getJsonExtra.
         */
        private const val EXTRA_CRITERIA = "ExtraCriteria"
        private const val EXTRA_SOURCE = "ExtraSource"
        private const val EXTRA_TERM = "ExtraTerm"
        private const val EXTRA_TITLE = "ExtraTitle"
        /**
         * Request code for FacetActivity, matched in onActivityResult.
         */
        private const val REQUEST_FILTER = 45

        /**
         * Where the results were asked for; SEARCH shows the typed term above the list.
         */
        enum class Source {
            OTHER, SEARCH
        }
    }

    /**
     * Created with the activity itself as its view. It is protected and var, so subclasses can
     * reach or replace it.
     */
    protected var presenter: SearchResultContract.Presenter = SearchResultPresenter(this)

    /**
     * Views are looked up on first use, so none may be touched before setContentView in onCreate.
     */
    private val list by lazy { findViewById<RecyclerView>(R.id.search_result_list) }
    private val placeHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.search_result_placeholder) }
    private val term by lazy { findViewById<TextView>(R.id.search_result_term) }
    private val total by lazy { findViewById<TextView>(R.id.search_result_total) }
    private val sortButton by lazy { findViewById<Button>(R.id.search_result_sort) }
    private val filterButton by lazy { findViewById<Button>(R.id.search_result_filter) }
    private val displayButton by lazy { findViewById<Button>(R.id.search_result_display) }
    private val filterList by lazy { findViewById<RecyclerView>(R.id.search_result_filter_list) }
    private val loadingMore by lazy { findViewById<ProgressBar>(R.id.search_result_loading_more) }

    private val cartProductHelper by lazy { CartProductActivityHelper(this) }
    /**
     * Its openProductHelper gets the first look at every activity result.
     */
    private val gridListener by lazy { FastGridProductImplement(this, cartProductHelper, OpenProductHelper(this, cartProductHelper)) }
    private val filterAdapter = SearchResultFilterAdapter()

    /**
     * The adapter keeps this list, so pages are appended here and then notified.
     */
    private val products = mutableListOf<Product>()
    private var display = DisplayEnum.Grid
    /**
     * Owned by the presenter through setCanLoadMore and read by the pagination lambda.
     */
    private var canLoadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        setDisplayHomeAsUpEnabled(true)

        // The lambdas let the pagination helper read canLoadMore and trigger presenter.loadMore; 5
        // is passed to the helper as is.
        list.setPagination(5, { canLoadMore }, { presenter.loadMore() })

        filterList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        filterList.adapter = filterAdapter

        sortButton.setOnClickListener { presenter.openChangeOrdination() }
        filterButton.setOnClickListener { presenter.openFilter() }
        // The display type is only a view choice; the loaded products are kept.
        displayButton.setOnClickListener {
            setProductListDisplayType(if (display == DisplayEnum.Grid) DisplayEnum.List else DisplayEnum.Grid)
        }

        val criteria: SearchCriteria? = intent.getJsonExtra(EXTRA_CRITERIA)
        // A redirect without search criteria has nothing to show.
        if (criteria == null) {
            finish()
            return
        }

        // A missing source (a redirect without custom text) counts as OTHER.
        val source = intent.getSerializableExtra(EXTRA_SOURCE) as? Source
        // Only a SEARCH source sets fromSearch, and presenter.init then starts the first search.
        presenter.init(criteria, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TERM), source == Source.SEARCH)
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_search_result))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that the product helper handles are consumed there and go no further.
        if (gridListener.openProductHelper.onActivityResult(requestCode, resultCode, data)) return

        if (requestCode == REQUEST_FILTER) {
            // A cancel (back, or no facets loaded) keeps the current filters.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The facets come back as a JSON list, and the TypeToken keeps the FacetItem
                // element type for Gson.
                val filters = Gson().fromJson<List<FacetItem>>(data.getStringExtra(FacetActivity.EXTRA_FACETS),
                        object : TypeToken<List<FacetItem>>() {}.type)
                presenter.selectFilter(filters)
            }
            return
        }

        // Any other request code is left to the base activity.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setScreenTitle(title: String) = setTitle(title)

    override fun setSearchTerm(fromSearch: Boolean, term: String) {
        if (fromSearch) {
            this.term.text = getString(R.string.search_result_term, term)
            this.term.visible()
        } else {
            this.term.gone()
        }
    }

    override fun setProductListDisplayType(type: DisplayEnum) {
        display = type
        // Two columns for grid and one for list.
        list.layoutManager = GridLayoutManager(this, if (type == DisplayEnum.Grid) 2 else 1)
        // A new adapter is built over the same products list, so the loaded items show at once in
        // the new layout.
        list.adapter = GridProductAdapter(gridListener, products, type, GridProductAdapter.GridOrientation.VERTICAL)
        // The button names the type it switches to.
        displayButton.setText(if (type == DisplayEnum.Grid) R.string.search_result_display_list else R.string.search_result_display_grid)
    }

    override fun setTotalProducts(total: Int) {
        // The plural form is picked by total, so 1 and 20 may read differently.
        this.total.text = resources.getQuantityString(R.plurals.search_result_total, total, total)
    }

    override fun setFilterEnabled(enabled: Boolean) {
        filterButton.isEnabled = enabled
    }

    /**
     * selected is the index of the current order, or -1 when the criteria's order is not among the
     * ordinations.
     */
    override fun openOrdinationDialog(ordinations: List<Pair<String, String>>, selected: Int) {
        SearchResultOrdinationDialog(this, ordinations, selected).apply {
            setListener(object : SearchResultOrdinationDialog.Listener {
                override fun onSelect(position: Int, item: Pair<String, String>) = presenter.selectOrdination(item)
            })
            show()
        }
    }

    override fun closeDueToErrorWhileStartingSearch() = finish()

    override fun openFilter(criteria: SearchCriteria, selected: List<FacetItem>) {
        val intent = Intent(this, FacetActivity::class.java)
        intent.putJsonExtra(FacetActivity.EXTRA_SEARCH_CRITERIA, criteria)
        // Always sent: FacetActivity matches the loaded facets against this list.
        intent.putJsonExtra(FacetActivity.EXTRA_FACETS, selected)
        startActivityForResult(intent, REQUEST_FILTER)
    }

    /**
     * start is the size before appending; for example, 20 loaded plus 20 new notifies positions 20
     * to 39.
     */
    override fun addProducts(products: List<Product>) {
        val start = this.products.size
        this.products.addAll(products)
        list.adapter?.notifyItemRangeInserted(start, products.size)
    }

    /**
     * Also undoes showEmptySearchPlaceHolder, since a new first page may bring products.
     */
    override fun clearProductList() {
        products.clear()
        list.adapter?.notifyDataSetChanged()
        placeHolder.gone()
        list.visible()
    }

    override fun setCanLoadMore(enabled: Boolean) {
        canLoadMore = enabled
    }

    override fun setLoadingMoreVisibility(visible: Boolean) {
        loadingMore.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showFilterList(filters: List<FacetItem>) {
        // Replaces the chips with the current selection before the row is shown.
        filterAdapter.filters = filters
        filterList.visible()
    }

    override fun hideFilterList() = filterList.gone()

    /**
     * The presenter calls clearProductList before this, so the hidden list is already empty.
     */
    override fun showEmptySearchPlaceHolder() {
        placeHolder.setTitle(R.string.label_no_products_found)
        placeHolder.visible()
        list.gone()
    }
}
