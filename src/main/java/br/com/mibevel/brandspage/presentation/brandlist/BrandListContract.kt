/*
 * Defines the brand list's contract: the view reacts to a tapped brand, and the presenter
 * publishes list results through LiveData.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import androidx.lifecycle.MutableLiveData
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.provider.model.viewmodel.Response

interface BrandListContract {

    interface View {
        fun onBrandClick(brand: Brand)
    }

    interface Presenter {
        val brandList: MutableLiveData<Response>

        fun loadBrandList()

    }

}
