/*
 * Declares a footer view for the subscription cart item list, whose implementation comes at
 * runtime from the subscription module registered with the controller.
 */
package br.com.mibevel.subscription.interfaces

import android.view.View
import android.view.ViewGroup
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName

interface SubscriptionCartItemListFooterView {

    fun getCartItemListFooterView(parent: ViewGroup): View?

    companion object {
        const val SUBSCRIPTION_CART_ITEM_LIST_FOOTER_VIEW = "SubscriptionCartItemListFooterView"

        fun getInstance(): SubscriptionCartItemListFooterView? {
            // Returns null when that module is missing or the object it creates under this key has
            // another type.
            return Controller.getModuleInterface(ModuleName.SUBSCRIPTION)?.createObject(SUBSCRIPTION_CART_ITEM_LIST_FOOTER_VIEW, null) as? SubscriptionCartItemListFooterView
        }
    }
}
