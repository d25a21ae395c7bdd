package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

import kotlin.ReplaceWith

@Suppress("UNUSED")
interface CartRepository {

    /**
     * The accessor lives on the interface, so callers never depend on CartManager directly.
     */
    companion object {

        /**
         * Gets an instance of the Object that implements the CartRepository interface.
         * @return The  CartRepository implementing object instance
         */
        fun getInstance(): CartRepository {
            // Always returns CartManager with no module lookup. When
            // CartProductManager.getInstance returns a module's object, cart edits and this
            // repository can be different objects.
            return CartManager
        }

        /**
         * {@link #getInstance()}
         */
        @Deprecated("Does not need Context", ReplaceWith("getInstance()", "br.com.mibevel.cart.manager.CartRepository.Companion.getInstance"))
        fun getInstance(context: Context): CartRepository = getInstance()

    }

    /**
     * Gets the currently saved cart id in the database
     *
     * @return The saved cart's id
     *
     * {@link CartManager#getCartId()} method.
     */
    fun getCartId(): String

    /**
     * Gets the currently saved Cart
     *
     * @return The selected cart in the database
     *
     * {@link CartManager#getCart()} method.
     */
    fun getCart(): Cart?

    /**
     * Returns the sum of the quantities of the items in the cart
     *
     * @return The quantity of the cart items
     *
     * {@link CartManager#getQuantity()} method.
     */
    fun getQuantity(): Int

    /**
     * Validates the cart with the server.
     *
     * @param callback The callback that will receive the cart or the failure message
     *
     * {@link CartManager#validate(ServiceObserver<Cart>)} method.
     */
    fun validate(callback: ServiceObserver<Cart>? = null)

    /**
     * Fetches a new cart from the server.
     *
     * @param callback The callback that will receive the cart or the failure message
     *
     * {@link CartManager#forceGetCart(ServiceObserver<Cart>)} method.
     */
    fun forceGetCart(callback: ServiceObserver<Cart>)

    /**
     * Save a cart in the database
     *
     * @param cart The cart to be saved
     *
     * {@link CartManager#saveCart(Cart)} method.
     */
    fun saveCart(cart: Cart)

    /**
     * Clears the selected cart in the database
     *
     * {@link CartManager#clearCart()} method.
     */
    fun clearCart()
}
