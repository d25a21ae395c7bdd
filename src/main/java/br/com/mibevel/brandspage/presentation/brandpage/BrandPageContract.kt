/*
 * Pairs the brand page view with its presenter: the presenter gives the brand name and starts
 * brand and product loads, while the view shows loading, errors, the brand and its products.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse

interface BrandPageContract {

    interface View {
        fun showLoading()
        fun dismissLoading()
        fun showError(message: String)
        fun showBrand(brand: BrandDetail)
        fun showProductList(productList: List<BrandProductDataResponse>)
    }

    interface Presenter {
        fun getBrandName(): String
        fun loadBrand()
        fun loadProductList()
    }
}
