/*
 * Brand subtype adding title and description, always non-spotlight; its product list starts empty
 * and is set after construction.
 */
package br.com.mibevel.brandspage.domain

import br.com.mibevel.brandspage.model.BrandProductDataResponse

class BrandDetail(
    id: Int,
    name: String,
    isActive: Boolean,
    val title: String,
    val description: String,
    imageUrl: String
) : Brand(id, name, isActive, false, imageUrl) {

    var productList: List<BrandProductDataResponse> = listOf()
}
