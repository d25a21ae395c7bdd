/*
 * Product item with short and complete names plus a nullable image list.
 */
package br.com.mibevel.brandspage.model

class BrandProductItemDataResponse(
        val itemId: Int?,
        val name: String?,
        val nameComplete: String?,
        val images: List<BrandProductItemImageDataResponse>?
)
