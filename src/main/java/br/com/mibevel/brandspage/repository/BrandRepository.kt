/*
 * Wraps the Retrofit BrandApi and maps its nullable response fields into Brand and BrandDetail
 * domain objects, using 0, empty strings or false for missing values. Spotlight lists pass through
 * getBrandList and then getBrandActiveList for filtering and sorting, while product lists come
 * back unmapped.
 */
package br.com.mibevel.brandspage.repository

import br.com.mibevel.brandspage.api.BrandApi
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.servicev2.RestApi

class BrandRepository {

    val api: BrandApi = RestApi.retrofit.create(
        BrandApi::class.java
    )

    private suspend fun getBrandList(onlySpotlight: Boolean = false): List<Brand> {
        return api.getBrandList(onlySpotlight).map {
            Brand(
                it.Id ?: 0,
                it.Name ?: "",
                it.Active ?: false,
                it.IsSpotlight ?: false,
                it.ImageUrl ?: ""
            )
        }
    }

    // Only active brands, ordered by the brand's own sort key.
    suspend fun getBrandActiveList(onlySpotlight: Boolean = false): List<Brand> {
        // A brand whose Active field was null becomes false in the mapping and is dropped here.
        return getBrandList(onlySpotlight).filter { it.isActive }.sortedBy { it.comparator() }
    }

    suspend fun getBrandDetail(brandId: Int): BrandDetail {
        return api.getBrand(brandId).let {
            BrandDetail(
                it.Id ?: 0,
                it.Name ?: "",
                it.Active ?: false,
                it.Title ?: "",
                it.MetaTagDescription ?: "",
                it.ImageURL ?: ""
            )
        }
    }

    suspend fun getBrandProductList(brandName: String): List<BrandProductDataResponse> {
        return api.getBrandProducts(brandName)
    }

    companion object {
        /**
         * Held in the companion, so one value is shared by every repository instance.
         */
        var selectedBrand: Brand? = null
    }
}
