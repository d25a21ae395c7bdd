/*
 * Callback contract: an implementer receives one CartItem through setCartItem.
 */
package br.com.mibevel.provider.interfaces

import br.com.mibevel.provider.model.CartItem

interface SetCartItem {
    fun setCartItem(item: CartItem)
}
