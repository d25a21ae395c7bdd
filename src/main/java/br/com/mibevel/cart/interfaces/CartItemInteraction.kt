/*
 * Callback a cart item view uses to report an action of any type.
 */
package br.com.mibevel.cart.interfaces

interface CartItemInteraction {
    fun onGenericInteraction(action: Any)
}
