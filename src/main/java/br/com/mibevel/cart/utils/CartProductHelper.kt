/*
 * Counts cart units by summing the quantity of every non-gift item; a null cart or a null item
 * list gives 0.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem

object CartProductHelper {

	fun getQuantity(cart: Cart?): Int {
		return getQuantity(cart?.items)
	}

	fun getQuantity(items: List<CartItem>?): Int {
		var quantity = 0

		items?.forEach {
			if (!it.isGift) {
				quantity += it.quantity
			}
		}

		return quantity
	}
}
