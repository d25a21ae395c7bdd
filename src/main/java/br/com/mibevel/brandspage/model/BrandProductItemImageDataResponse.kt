/*
 * Single image of a product item, holding only a nullable URL.
 */
package br.com.mibevel.brandspage.model

class BrandProductItemImageDataResponse(
        val imageUrl: String?
)
