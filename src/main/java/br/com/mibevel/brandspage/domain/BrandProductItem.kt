/*
 * One item of a product; its image list may be null.
 */
package br.com.mibevel.brandspage.domain

class BrandProductItem(
    val itemId: Int,
    val name: String,
    val nameComplete: String,
    val images: List<BrandProductItemImage>?
)
