/*
 * Notifies a product screen component when a product's SKU is selected or deselected.
 */
package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

interface BaseProductScreenWidget {
    fun onSelectSku(product: Product, sku: Sku)
    fun onDeselectSku(product: Product)
}
