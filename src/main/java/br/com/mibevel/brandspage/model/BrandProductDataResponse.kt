/*
 * Product linked to a brand by id, name and image, holding a nullable item list; all fields
 * nullable.
 */
package br.com.mibevel.brandspage.model

class BrandProductDataResponse(
        val productId: Int?,
        val productName: String?,
        val brand: String?,
        val brandId: Int?,
        val brandImageUrl: String?,
        val categoryId: Int?,
        val productTitle: String?,
        val metaTagDescription: String?,
        val items: List<BrandProductItemDataResponse>?
)
