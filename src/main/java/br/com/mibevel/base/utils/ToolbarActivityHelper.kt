package br.com.mibevel.base.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Base of the toolbar screens that change the cart.
 */
abstract class ToolbarActivityHelper : MibevelBaseActivity() {

    /**
     * Shows the server messages of the stored cart once: they are cleared and the cart saved
     * again, so a later read does not toast them again.
     */
    protected fun consumeCartMessages() {
        val cart = CartManager.getCart() ?: return
        val messages = cart.messages
        if (messages != null && messages.isNotEmpty()) {
            showToast(messages)
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }
}
