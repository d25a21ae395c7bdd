/*
 * Loads active brands on the IO dispatcher and reports progress through brandList as loading, then
 * success or error.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import androidx.lifecycle.MutableLiveData
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.provider.model.viewmodel.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrandListPresenter : BrandListContract.Presenter {

    override val brandList = MutableLiveData<Response>()
    private val repository = BrandRepository()

    override fun loadBrandList() {
        // Posted before the coroutine starts, so observers see loading first.
        brandList.postValue(Response.loading())

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val list = repository.getBrandActiveList()
                brandList.postValue(Response.success(list))
            } catch (e: Throwable) {
                brandList.postValue(Response.error(e))
            }
        }
    }
}
