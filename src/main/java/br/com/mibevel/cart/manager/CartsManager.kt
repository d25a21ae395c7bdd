package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart

import kotlin.ReplaceWith

/**
 * A interface for multiples or temporary carts
 *
 */
interface CartsManager {

    /**
     * The Context-free accessor is the one to use; the Context overload only forwards to it.
     */
    companion object {
        fun getInstance(): CartsManager {
            // Every caller gets the one CartsRepository instance. The selected key is read from
            // SharedPreferences on each call, so all callers see the same selected cart.
            return CartsRepository.getInstance()
        }

        /**
         * {@link #getInstance()}
         */
        @Deprecated("Does not need Context", ReplaceWith("getInstance()", "br.com.mibevel.cart.manager.CartsManager.Companion.getInstance"))
        fun getInstance(context: Context): CartsManager = getInstance()
    }

    /**
     * Gets the cart id of the selected cart key
     *
     * @return The id (string) of the cart of the selected key.
     *
     * {@link CartsRepository#getCartId()} method.
     */
    fun getCartId(): String?

    /**
     * Gets the cart of the selected cart key
     *
     * @return The Cart saved on the database of the selected key.
     *
     * {@link CartsRepository#getCart()} method.
     */
    fun getCart(): Cart?

    /**
     * Saves the cart in the selected key's database
     *
     * @param cart The cart that will be saved
     *
     * {@link CartsRepository#saveCart(Cart)} method.
     */
    fun saveCart(cart: Cart)

    /**
     * Removes the cart data of the selected key
     *
     * {@link CartsRepository#clearCart()} method.
     */
    fun clearCart()

    /**
     * Get's the cart by the given key
     *
     * @param key The key of the cart
     *
     * @return The located cart in the given key
     *
     * {@link CartsRepository#getCartByKey(String)} method.
     */
    fun getCartByKey(key: String): Cart?

    /**
     * Changes the selected cart key
     *
     * @param key The new cart's key
     *
     * {@link CartsRepository#changeCartKey(String)} method.
     */
    fun changeCartKey(key: String)

    /**
     * Removes the data of the given cart key
     *
     * @param key The cart key to be removed
     *
     * {@link CartsRepository#removeCartKey(String)} method.
     */
    fun removeCartKey(key: String)

    /**
     * Gets the currently selected cart's key
     *
     * @return The selected cart's key
     *
     * {@link CartsRepository#getSelectedCartKey()} method.
     */
    fun getSelectedCartKey(): String
}
