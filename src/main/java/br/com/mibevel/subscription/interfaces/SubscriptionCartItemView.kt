/*
 * Declares the subscription module's cart item contract: it builds a full view and a preview view
 * inside a given parent, and handles item interactions with a loading dialog, an error handler and
 * an update callback.
 */
package br.com.mibevel.subscription.interfaces

import android.content.Context
import android.view.View
import android.view.ViewGroup
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionCartItemView {

    fun getCartItemView(parent: ViewGroup): View?

    fun getCartItemPreviewView(parent: ViewGroup): View?

    fun onCartItemInteraction(
        context: Context,
        action: Any,
        loading: LoadingDialogInterface,
        error: ErrorHandlerInterface,
        update: () -> Unit
    ): Boolean

    companion object {
        const val SUBSCRIPTION_CART_ITEM_VIEW = "SubscriptionCartItemView"

        fun getInstance(): SubscriptionCartItemView? {
            // Returns null when the subscription module is absent or the created object does not
            // implement this interface.
            return Controller.getModuleInterface(ModuleName.SUBSCRIPTION)?.createObject(SUBSCRIPTION_CART_ITEM_VIEW, null) as? SubscriptionCartItemView
        }
    }
}
