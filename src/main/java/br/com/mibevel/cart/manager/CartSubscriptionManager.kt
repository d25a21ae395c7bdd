package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOProductSubscription
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * Manages the notify me subscriptions of the cart products
 */
@Suppress("UNUSED")
interface CartSubscriptionManager {

    companion object {
        /**
         * Gets an instance of the Object that implements the CartSubscriptionManager interface.
         *
         * @return The  CartSubscriptionManager implementing object instance
         */
        fun getInstance(): CartSubscriptionManager {
            // No module override exists here. This is always the same CartManager object that
            // CartRepository.getInstance returns.
            return CartManager
        }
    }

    /**
     * Method used to set the subscription of the product on a CartItem of the cart.
     *
     * @param item The CartItem which the subscription will be associated
     * @param subscription The subscription (Notify me subscription model)
     * @param callback The callback to receive the updated cart from the server
     *
     * {@link CartManager#setSubscription(CartItem, DTOProductSubscription.Item, ServiceObserver<Cart>)} method
     */
    fun setSubscription(item: CartItem, subscription: DTOProductSubscription.Item, callback: ServiceObserver<Cart>?)

    /**
     * Method used to remove the subscription of the product on a CartItem of the cart.
     *
     * @param item The CartItem which the subscription will be removed
     * @param callback The callback to receive the updated cart from the server
     *
     * {@link CartManager#removeSubscription(CartItem, ServiceObserver<Cart>)} method
     */
    fun removeSubscription(item: CartItem, callback: ServiceObserver<Cart>?)
}
