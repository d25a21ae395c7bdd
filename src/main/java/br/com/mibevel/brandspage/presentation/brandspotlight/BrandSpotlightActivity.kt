/*
 * Runs the spotlight screen, which shows brands in a two-column grid. onCreate subscribes to
 * presenter.brandList and starts a load. showResponse maps each Response to the spinner, the grid
 * or showFailure. An empty success is wrapped in NoSpotlightedBrandThrowable, so showFailure can
 * tell the empty case from a real error by its type. Tapping a brand stores it in
 * BrandRepository.selectedBrand before BrandPageActivity starts.
 */
package br.com.mibevel.brandspage.presentation.brandspotlight

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.presentation.adapter.BrandSpotlightAdapter
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.brandspage.throwables.NoSpotlightedBrandThrowable
import br.com.mibevel.provider.model.viewmodel.Response
import br.com.mibevel.provider.model.viewmodel.Status
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

/**
 * The spotlighted brands in a grid; a brand opens its page.
 */
class BrandSpotlightActivity : MibevelBaseActivity(), BrandSpotlightContract.View {

    private val presenter: BrandSpotlightContract.Presenter by lazy { BrandSpotlightPresenter() }
    private val adapter by lazy { BrandSpotlightAdapter(this) }

    private val rvBrands: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_brand_spotlight) }
    private val pgLoading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pg_loading) }
    private val placeHolder: MibevelPlaceHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.brand_spotlight_placeholder) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_spotlight)
        setTitle(R.string.title_brand_spotlight)
        setDisplayHomeAsUpEnabled(true)

        // SPAN_COUNT of 2 lays the brands out two per row.
        rvBrands.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        rvBrands.adapter = adapter

        // Registered before the load starts, so the LOADING response reaches showResponse.
        presenter.brandList.observe(this) { showResponse(it) }
        presenter.loadBrandList()
    }

    override fun onBrandClick(brand: Brand) {
        // BrandPageActivity reads the brand from the repository.
        BrandRepository.selectedBrand = brand
        startActivity(Intent(this, BrandPageActivity::class.java))
    }

    private fun showResponse(response: Response) {
        when (response.status) {
            Status.LOADING -> {
                pgLoading.visible()
                placeHolder.gone()
                rvBrands.gone()
            }
            Status.SUCCESS -> {
                @Suppress("UNCHECKED_CAST")
                val brands = response.data as? List<Brand> ?: listOf()
                if (brands.isEmpty()) {
                    // The empty message travels as the throwable's message and becomes the
                    // placeholder title.
                    showFailure(NoSpotlightedBrandThrowable(getString(R.string.brand_spotlight_empty)))
                } else {
                    pgLoading.gone()
                    placeHolder.gone()
                    rvBrands.visible()
                    adapter.brandList = brands
                }
            }
            else -> showFailure(response.error)
        }
    }

    /**
     * Also hides the spinner, because the empty SUCCESS path reaches here without hiding it first.
     */
    private fun showFailure(error: Throwable?) {
        pgLoading.gone()
        rvBrands.gone()

        // Having no spotlighted brand is the empty state, not a failure, so no retry is offered.
        if (error is NoSpotlightedBrandThrowable) {
            placeHolder.setTitle(error.message)
            placeHolder.setButtonText(null)
        } else {
            // Any other throwable, or null, gets the shared list error title and a retry that
            // reloads through the presenter.
            placeHolder.setTitle(R.string.brand_list_error)
            placeHolder.setButtonText(R.string.try_again)
            placeHolder.setButtonOnClickListener { presenter.loadBrandList() }
        }
        placeHolder.visible()
    }

    companion object {
        private const val SPAN_COUNT = 2
    }
}
