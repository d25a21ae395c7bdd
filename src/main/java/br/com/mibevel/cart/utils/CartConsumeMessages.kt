package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * This class is for handle system toasts attached in a cart POJO.
 */

class CartConsumeMessages @JvmOverloads constructor(val view: MibevelToastInterface, var cart: Cart? = null) {

  /**
   * Shows the messages through the view, then clears them and saves the cart, so later reads no
   * longer carry them. An empty list is left untouched.
   */
  init {
    var c = cart
    if (c == null) c = CartManager.getCart()
    if (c?.messages != null && c.messages.size > 0) {
      view.showToast(c.messages)
      c.messages = null
      CartManager.saveCart(c)
    }
  }
}
