/*
 * Starts the product screen for a result and reports the outcome of that add-product flow to a
 * notification listener. Each open call first signals the start, then redirects with the request
 * code. The matching onActivityResult later signals success with the repository's current cart, or
 * an abort, so it must receive the result of that same request code.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.content.Intent

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController

class OpenProductHelper @JvmOverloads constructor(var activity: Activity,
                                                  var notification: CartProductNotificationInterface,
                                                  var REQUEST_OPEN_PRODUCT: Int = 7894) {

    /**
     * This is a getter rather than a stored field, so every read asks CartRepository for its
     * instance again and never keeps a reference.
     */
    private val cartManager
        get() = CartRepository.getInstance()

    @JvmOverloads
    constructor(activity: Activity,
                helper: CartProductActivityHelper,
                resultCode: Int = 7894
    ) : this(activity, helper.productNotification, resultCode)


    /**
     * Returns false for any other request code so the caller can hand the result to other
     * handlers. Returns true once consumed. A non-OK result and an OK result with no cart in the
     * repository both end in abortAddProduct.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_OPEN_PRODUCT)
            return false

        if (resultCode != Activity.RESULT_OK) {
            notification.abortAddProduct()
        } else {
            val cart = cartManager.getCart()
            if (cart == null) {
                notification.abortAddProduct()
            } else {
                notification.successAddProduct(cart)
            }
        }

        return true
    }

    fun open(product: Any?) {
        notification.beginAddProduct()

        RedirectController.redirect(activity, ModuleName.PRODUCT, REQUEST_OPEN_PRODUCT, product)
    }

    /**
     * A null criteria returns before beginAddProduct, so no flow is started and no later success
     * or abort is expected.
     */
    fun open(criteria: SearchCriteria?) {
        if (criteria == null) {
            return
        }

        notification.beginAddProduct()
        RedirectController.redirect(activity, ModuleName.PRODUCT, REQUEST_OPEN_PRODUCT, criteria)
    }
}
