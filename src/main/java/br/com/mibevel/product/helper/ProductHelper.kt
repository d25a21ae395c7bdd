package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku

object ProductHelper {

  /**
   * Select SKU by order and "has price"
   */
  fun getSkuAvailable(product: Product): Sku {
    // Throws if skus is empty. This is the fallback when no SKU has a seller with stock and price.
    var sku = product.skus[0]

    val skuHasPrice = product.skus.filter {
      it.sellers.any { seller -> seller.Quantity > 0 && seller.Price > 0 }
    }

    if (skuHasPrice.isNotEmpty()) {
      // Picks the lowest order value.
      val skuWithNewestOrder = skuHasPrice.minBy { it.order }
      if(skuWithNewestOrder != null) {
        sku = skuWithNewestOrder
      }
    }
    return sku
  }

  fun getSellerAvailable(sku: Sku): Seller {
    val main = Seller().apply { Price = 0f }
    val inStock = sku.sellers.firstOrNull { it.Quantity > 0 && it.Price > 0 }
    if (inStock != null) return inStock
    sku.sellers.forEach {
      // A seller with stock and price is preferred; otherwise the first with a positive price is
      // returned. If no seller has a positive price, a placeholder with Price 0 is returned.
      if (it.Price > 0) return it
    }
    return main
  }

  fun getSellerAvailable(product: Product): Seller {
    return getSellerAvailable(getSkuAvailable(product))
  }
}
