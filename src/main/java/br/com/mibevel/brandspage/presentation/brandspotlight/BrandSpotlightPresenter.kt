/*
 * Fetches active spotlight brands in a background coroutine and publishes a loading response, then
 * a success or error response, through brandList.
 */
package br.com.mibevel.brandspage.presentation.brandspotlight

import androidx.lifecycle.MutableLiveData
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.provider.model.viewmodel.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrandSpotlightPresenter : BrandSpotlightContract.Presenter {

    override val brandList = MutableLiveData<Response>()
    private val repository: BrandRepository = BrandRepository()

    override fun loadBrandList() {
        brandList.postValue(Response.loading())
        // postValue works off the main thread; if the result arrives before the loading value is
        // delivered, observers may see only the result.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                brandList.postValue(Response.success(repository.getBrandActiveList(true)))
            } catch (e: Throwable) {
                brandList.postValue(Response.error(e))
            }
        }
    }
}
