/*
 * Contract for a view that shows one CartItem and may report actions through an interaction.
 */
package br.com.mibevel.cart.interfaces

import br.com.mibevel.provider.model.CartItem

interface CartItemView {
    fun setCartItem(item: CartItem, interaction: CartItemInteraction? = null)
}
