/*
 * Pairs a presenter that publishes brand list responses through LiveData with a view that reacts
 * to brand clicks.
 */
package br.com.mibevel.brandspage.presentation.brandspotlight

import androidx.lifecycle.MutableLiveData
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.provider.model.viewmodel.Response

interface BrandSpotlightContract {

    interface Presenter {
        val brandList: MutableLiveData<Response>

        fun loadBrandList()
    }

    interface View {

        fun onBrandClick(brand: Brand)
    }
}
