/*
 * Retrofit interface of suspend calls for the brand list (optionally spotlights only), one brand's
 * detail by id, and a brand's products found by name. Callers must invoke them from a coroutine.
 */
package br.com.mibevel.brandspage.api

import br.com.mibevel.brandspage.model.BrandDataResponse
import br.com.mibevel.brandspage.model.BrandDetailDataResponse
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BrandApi {

    @GET("Search/BrandList")
    suspend fun getBrandList(
        @Query("onlySpotlights") onlySpotlights: Boolean = false
    ): List<BrandDataResponse>

    @GET("Search/BrandList/{brand_id}")
    suspend fun getBrand(
        @Path("brand_id") brandId: Int
    ): BrandDetailDataResponse

    /**
     * The fixed map=b query rides in the path template, so every product search sends it next to
     * the brand name.
     */
    @GET("api/catalog_system/pub/products/search/{brand_name}?map=b")
    suspend fun getBrandProducts(
        @Path("brand_name") brandName: String
    ): List<BrandProductDataResponse>
}
