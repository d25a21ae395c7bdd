/*
 * Runs the brand list screen. onCreate connects the RecyclerView, its adapter and the fast
 * scroller, subscribes to presenter.brandList and then asks for a load. Every Response goes
 * through showResponse, which shows either the spinner, the list with its scroller, or a
 * placeholder for the empty and error cases. Only the error placeholder gets a retry label, and
 * its button reloads through the presenter. The toolbar search filters the adapter as the text
 * changes. Tapping a brand stores it in BrandRepository.selectedBrand before BrandPageActivity
 * starts, and that order must be kept.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar

import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.libs.RecyclerViewFastScroller
import br.com.mibevel.brandspage.presentation.adapter.BrandListAdapter
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.provider.model.viewmodel.Response
import br.com.mibevel.provider.model.viewmodel.Status
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

/**
 * All active brands from A to Z, with a header row per initial and a fast scroller; a brand opens
 * its page.
 */
class BrandListActivity : MibevelBaseActivity(), BrandListContract.View {

    /**
     * Built on first use in onCreate, and kept for the life of the activity.
     */
    private val presenter: BrandListContract.Presenter by lazy { BrandListPresenter() }
    /**
     * The adapter gets the activity, which implements onBrandClick from the view contract.
     */
    private val adapter by lazy { BrandListAdapter(this) }

    /**
     * The lazy views are looked up on first read, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val rvBrands: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_brand_list) }
    private val fastScroller: RecyclerViewFastScroller by lazy { findViewById<RecyclerViewFastScroller>(R.id.brand_list_fast_scroller) }
    private val pgLoading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pg_loading) }
    private val placeHolder: MibevelPlaceHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.brand_list_placeholder) }

    private var search: SearchViewToolbarTint? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_list)
        setTitle(R.string.title_brand_list)
        setDisplayHomeAsUpEnabled(true)

        rvBrands.layoutManager = LinearLayoutManager(this)
        rvBrands.adapter = adapter
        // The fast scroller is tied to this RecyclerView, so it must be set up after the list has
        // its layout manager and adapter.
        fastScroller.setRecyclerView(rvBrands)

        // The observer is registered before loadBrandList is called, so the responses that the
        // load publishes find it.
        presenter.brandList.observe(this) { showResponse(it) }
        presenter.loadBrandList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_only, menu)
        // With a null menu, the search helper receives a null item rather than failing here.
        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search)).also {
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to SearchView's own handling; filtering already
                // happens on every text change.
                override fun onQueryTextSubmit(query: String?): Boolean = false

                override fun onQueryTextChange(newText: String?): Boolean {
                    // A null query is treated as an empty one, which matches every brand.
                    adapter.filterItems(newText ?: "")
                    return false
                }
            })
            it.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                // Returning true lets the search action expand.
                override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

                // Closing the search brings back the full list with its headers.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    adapter.filterItems("")
                    return true
                }
            })
        }
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onBrandClick(brand: Brand) {
        // BrandPageActivity reads the brand from the repository.
        BrandRepository.selectedBrand = brand
        startActivity(Intent(this, BrandPageActivity::class.java))
    }

    private fun showResponse(response: Response) {
        // LOADING shows only the spinner, SUCCESS shows the list or the empty placeholder, and any
        // other status shows the error placeholder.
        when (response.status) {
            Status.LOADING -> {
                pgLoading.visible()
                placeHolder.gone()
                rvBrands.gone()
                fastScroller.gone()
            }
            Status.SUCCESS -> {
                pgLoading.gone()
                @Suppress("UNCHECKED_CAST")
                val brands = response.data as? List<Brand> ?: listOf()
                if (brands.isEmpty()) {
                    // An empty result is shown without a retry label.
                    showPlaceHolder(R.string.brand_list_empty, false)
                } else {
                    placeHolder.gone()
                    rvBrands.visible()
                    fastScroller.visible()
                    // The list is assigned after the views become visible, so the adapter fills an
                    // already shown RecyclerView.
                    adapter.brandList = brands
                }
            }
            else -> {
                pgLoading.gone()
                showPlaceHolder(R.string.brand_list_error, true)
            }
        }
    }

    /**
     * Hides the list and the scroller, then fills the placeholder. With retry false, no button
     * text is given. The click listener is always set to reload.
     */
    private fun showPlaceHolder(@StringRes title: Int, retry: Boolean) {
        rvBrands.gone()
        fastScroller.gone()
        placeHolder.setTitle(title)
        placeHolder.setButtonText(if (retry) getString(R.string.try_again) else null)
        placeHolder.setButtonOnClickListener { presenter.loadBrandList() }
        placeHolder.visible()
    }
}
