/*
 * Handles product grid item actions such as opening, adding to a list, adding to the cart or
 * changing quantity, and reports each product's cart total and quantity.
 */
package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product

interface GridProductListener {
    fun clickItem(product: Product?)
    fun clickAddList(product: Product?)
    fun clickAddCart(product: Product?)
    fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, origin: String?)
    fun getProductTotalInCart(product: Product?): Float
    fun getProductQuantityInCart(product: Product?): Int
}
