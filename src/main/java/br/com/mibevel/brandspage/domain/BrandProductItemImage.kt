package br.com.mibevel.brandspage.domain

/**
 * One image of a brand product item.
 */
class BrandProductItemImage(
    val imageUrl: String
)
