/*
 * Declares a callback that reports a product's selected SKU, which may be null.
 */
package br.com.mibevel.product.interfaces

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

interface ProductActivitySkuChangeNotify {
    fun onSkuChange(product: Product, sku: Sku?)
}
