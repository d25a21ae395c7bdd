/*
 * Immutable record of one brand product: brand and category ids, display texts and its list of
 * items.
 */
package br.com.mibevel.brandspage.domain

class BrandProduct(
    val productId: Int,
    val productName: String,
    val brand: String,
    val brandId: Int,
    val brandImageUrl: String,
    val categoryId: Int,
    val productTitle: String,
    val metaTagDescription: String,
    val items: List<BrandProductItem>
)
