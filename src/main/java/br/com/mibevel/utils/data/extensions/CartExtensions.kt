package br.com.mibevel.utils.data.extensions

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * This function finds the [CartItem] of this cart for the given [product] and [sku]
 * @param product the product that will be searched
 * @param sku the sku that will be searched, when omitted the product first sku is used
 */

fun Cart.findItem(product: Product?, sku: Sku? = product?.skus?.firstOrNull()): CartItem? {
    product ?: return null
    sku ?: return null
    // A match needs the product realId, the sku id and the sku's first seller id. A cart with null
    // items gives null.
    return items?.firstOrNull { it.id == product.realId && it.skuId == sku.id && it.sellerId == sku.sellers[0].Id }
}
