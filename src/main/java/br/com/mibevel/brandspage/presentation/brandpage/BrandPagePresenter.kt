/*
 * Drives a brand page view by reading the selected brand from BrandRepository's shared state,
 * fetching data on IO coroutines and handing the results or error messages back to the view on the
 * main thread. loadBrand fetches the brand detail and stores it in a field. loadProductList then
 * attaches the fetched products to that stored detail. Products are only kept and shown if
 * loadBrand's fetch has already completed and stored a detail.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.content.Context

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.service.MibevelApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrandPagePresenter(val view: BrandPageContract.View) : BrandPageContract.Presenter {

    private val repository: BrandRepository = BrandRepository()
    /**
     * Set only by a successful loadBrand fetch. Until then it stays null, and loadProductList has
     * nowhere to keep products.
     */
    private var brandDetail: BrandDetail? = null

    override fun loadBrand() {
        val brandId = BrandRepository.selectedBrand?.id

        // With no selected brand the view gets a localized error, and no loading state is shown.
        if (brandId == null) {
            view.showError(getContext().getString(R.string.no_brand_selected))
            return
        }

        view.showLoading()

        CoroutineScope(Dispatchers.IO).launch {
            // Any Throwable from the fetch becomes an error message on the main thread. An empty
            // string is used when the throwable carries no message.
            try {
                brandDetail = repository.getBrandDetail(brandId!!)

                withContext(Dispatchers.Main) {
                    view.showBrand(brandDetail!!)
                }
            } catch (throwable: Throwable) {
                withContext(Dispatchers.Main) {
                    view.showError(throwable.message ?: "")
                }
            }
        }
    }

    override fun getBrandName(): String {
        return BrandRepository.selectedBrand?.name ?: ""
    }

    override fun loadProductList() {
        val brandName = BrandRepository.selectedBrand?.name

        if (brandName == null) {
            view.showError(getContext().getString(R.string.no_brand_name_selected))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val brandProducts = repository.getBrandProductList(brandName)

                // If brandDetail is still null here, the fetched products are dropped and the view
                // below receives an empty list.
                brandDetail?.productList = brandProducts

                withContext(Dispatchers.Main) {
                    view.showProductList(brandDetail?.productList ?: listOf())
                }
            } catch (throwable: Throwable) {
                withContext(Dispatchers.Main) {
                    view.showError(throwable.message ?: "")
                }
            }
        }
    }

    private fun getContext(): Context {
        // The application instance serves as the context for string resource lookups.
        return MibevelApplication.getInstance() as Context
    }
}
