/*
 * Splits cart items into one freight group per seller id. Items are sorted by how many freight
 * options they have, most first, before grouping. Each seller's group then resolves its selected
 * freight and subgroups once all of its items are in.
 */
package br.com.mibevel.provider.model

class FreightBySellerV2 : FreightByGroup() {
    var sellerId: String? = null
    var sellerName: String? = null

    companion object {
        /**
         * A cart with null items or no shipping yields an empty list.
         */
        fun create(cart: Cart) = create(cart.items ?: emptyList(), cart.shipping?.allFreights ?: emptyList())

        fun create(products: List<CartItem>, allFreight: List<Freight>): List<FreightBySellerV2> {
            val list = mutableListOf<FreightBySellerV2>()

            // The sort is stable, so ties keep cart order; this order sets seller order,
            // available-freight order and which item's choice updateSelectedFreight takes.
            products.sortedByDescending { it.freightIds?.size ?: 0 }
                .forEach {
                    // Items with a null sellerId share one group, since null equals null here.
                    var seller = list.firstOrNull { existing -> existing.sellerId == it.sellerId }
                    if (seller == null) {
                        seller = FreightBySellerV2()
                        seller.sellerId = it.sellerId
                        seller.sellerName = it.sellerName
                        list.add(seller)
                    }

                    seller.addProduct(it, allFreight)
                }

            list.forEach {
                // A seleção do frete é feita só depois de todos os produtos de cada seller terem sido adicionados
                it.updateSelectedFreight()
            }

            return list
        }

    }
}
