/*
 * Lets callers clear a product grid, append products, or insert and remove products at given
 * positions.
 */
package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product

interface GridProductInterface {
    fun clear()
    fun addAll(newProducts: List<Product>)
    fun insert(product: Product, position: Int)
    fun remove(position: Int)
}
