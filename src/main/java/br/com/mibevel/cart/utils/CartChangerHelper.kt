/*
 * Switches or removes the selected cart key on CartsManager and hands the callback a cart, either
 * the one CartsManager holds or one fetched through CartRepository.forceGetCart.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.manager.CartsManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * This class is for deal with cart changing.
 */
class CartChangerHelper(
  private val cartsManager: CartsManager,
  private val cartManager: CartRepository
) {

  fun changeCartKey(key: String, callback: ServiceObserver<Cart>) {
    val currentKey = cartsManager.getSelectedCartKey()
    if (key != currentKey) {
      cartsManager.changeCartKey(key)
    }
    val cart = cartsManager.getCart()

    // A changed key always fetches, even when a cart is held; e.g. going from key A to B fetches,
    // while staying on A with a cart that has an id returns it directly.
    if (cart == null || cart.id.isNullOrEmpty() || key != currentKey) {
      cartManager.forceGetCart(callback)
    } else {
      callback.onSuccess(cart)
    }
  }

  fun removeCartKey(key: String, callback: ServiceObserver<Cart>) {
    val currentKey = cartsManager.getSelectedCartKey()
    cartsManager.removeCartKey(key)
    val cart = cartsManager.getCart()

    // Removing the selected key forces a fetch; removing any other key reuses the held cart if it
    // has an id.
    if (cart == null || cart.id.isNullOrEmpty() || currentKey == key) {
      cartManager.forceGetCart(callback)
    } else {
      callback.onSuccess(cart)
    }
  }
}
