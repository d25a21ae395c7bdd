/*
 * Lists a product's SKUs so the user can pick quantities, see a running total and add the
 * selection to the cart. The activity is the passive view of a presenter. It reads the product
 * from the launching intent, builds the adapter and hands the product to the presenter. The
 * presenter then calls back setSkuList, setTotalPrice, setAddToCartEnable or the placeholder
 * methods. Quantity changes from the adapter and search text from the toolbar are forwarded to the
 * presenter, and a successful add returns RESULT_OK and closes the screen.
 */
package br.com.mibevel.product.presentation.skulist

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.Gson
import kotlin.Pair

class ProductSkuListActivity : MibevelBaseActivity(), ProductSkuListContract.View,
    ProductSkuListAdapter.Listener {
    /**
     * Created with the activity as its view at construction, so it already exists when onCreate
     * runs.
     */
    private val presenter: ProductSkuListContract.Presenter =
        ProductSkuListPresenter(this)
    /**
     * Assigned in onCreate only after the product parses; if parsing fails the activity finishes
     * without ever setting it.
     */
    private lateinit var adapter: ProductSkuListAdapter

    /**
     * These lookups are lazy, so their first access must come after setContentView in onCreate or
     * no view is found.
     */
    private val list by lazy { findViewById<RecyclerView>(R.id.sku_list) }
    private val total by lazy { findViewById<TextView>(R.id.sku_list_total) }
    private val addToCart by lazy { findViewById<MibevelButton>(R.id.sku_list_add_to_cart) }
    private val placeHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.sku_list_placeholder) }
    private val content by lazy { findViewById<View>(R.id.sku_list_content) }

    /**
     * Null until the options menu is created, hence the safe calls when toggling visibility.
     */
    private var search: SearchViewToolbarTint? = null
    /**
     * Remembers whether search should show, because the menu may be inflated after setSkuList or
     * showInitConnectionError has already run.
     */
    private var searchEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sku_list)
        setTitle(R.string.product_sku_list_title)
        setDisplayHomeAsUpEnabled(true)

        intent.let {
            val product = try {
                val gson = Gson()
                val json = it.getStringExtra(EXTRA_PRODUCT)
                // A missing extra becomes an empty string. Gson yields null for that, and
                // malformed JSON throws and is caught, so both cases end in finish().
                gson.fromJson(json ?: "", Product::class.java)
            } catch (e: Exception) {
                null
            }
            if (product == null) {
                finish()
                // This return leaves onCreate, since let is inline, so nothing below touches the
                // uninitialized adapter.
                return
            }

            adapter = ProductSkuListAdapter(product, this)
            // The total starts at zero and the button starts disabled until the presenter reports
            // selected quantities.
            total.text = PriceFormatter.format(0.0f)
            list.adapter = adapter
            list.layoutManager = LinearLayoutManager(this)
            setAddToCartEnable(false)
            addToCart.setOnClickListener { presenter.addToCart() }
            // init runs last so any view callback it triggers finds the adapter and click listener
            // already set.
            presenter.init(product)
        }
    }

    /**
     * The enabled flag drives both clickability and styling; only the disabled styling also passes
     * the disabled_item color.
     */
    override fun setAddToCartEnable(enable: Boolean) {
        addToCart.isEnabled = enable
        if (enable) {
            addToCart.setColor(3)
        } else {
            addToCart.setColor(
                4,
                ContextCompat.getColor(this, R.color.disabled_item)
            )
        }
    }

    override fun setTotalPrice(price: Float) {
        total.text = PriceFormatter.format(price)
    }

    override fun setSkuList(items: List<Pair<Int, Sku>>) {
        // Loading succeeded, so search is enabled and the list replaces the placeholder.
        searchEnabled = true
        search?.item?.isVisible = searchEnabled
        content.visible()
        placeHolder.gone()
        adapter.setItems(items)
    }

    override fun showInitConnectionError() {
        // Search is hidden since there is nothing to filter, and the placeholder button asks the
        // presenter to load again.
        searchEnabled = false
        search?.item?.isVisible = searchEnabled
        content.gone()
        placeHolder.visible()

        placeHolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_generic))
        placeHolder.setTitle(R.string.placeholder_sku_list_connection_error_title)
        placeHolder.setSubtitle(R.string.placeholder_sku_list_connection_error_subtitle)
        placeHolder.setButtonText(R.string.placeholder_connection_error_button)
        placeHolder.setButtonOnClickListener(View.OnClickListener { presenter.reinitialize() })
    }

    /**
     * searchEnabled is left as is so the user can keep editing the query; the button text is null
     * here, unlike in the connection-error state.
     */
    override fun showEmptySearchResult() {
        content.gone()
        placeHolder.visible()

        placeHolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_search))
        placeHolder.setTitle(R.string.placeholder_sku_list_empty_search_title)
        placeHolder.setSubtitle(R.string.placeholder_sku_list_empty_search_subtitle)
        placeHolder.setButtonText(null)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_only, menu)
        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search)).also {
            // Applies the state recorded before the menu existed.
            if (!searchEnabled) {
                it.item.isVisible = false
            }
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Filters on every keystroke; null text is sent to the presenter as an empty
                    // string.
                    presenter.filter(newText ?: "")
                    return false
                }
            })
            it.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    // Returning true lets the expand proceed.
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    // Collapsing the search clears the filter so the full list comes back.
                    presenter.filter("")
                    return true
                }
            })
        }
        return true
    }

    override fun onAddProductSuccess() {
        // RESULT_OK tells the launching screen that the product was added.
        setResult(RESULT_OK)
        finish()
    }

    override fun onChangeQuantity(position: Int, quantity: Int) {
        // Adapter callback; the position and quantity go to the presenter unchanged.
        presenter.changeSkuQuantity(position, quantity)
    }

    companion object {
        /**
         * Intent key under which callers put the Product as a Gson JSON string.
         */
        const val EXTRA_PRODUCT = "ExtraProduct"
    }
}
