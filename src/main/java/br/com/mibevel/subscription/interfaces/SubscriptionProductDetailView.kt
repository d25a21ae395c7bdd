/*
 * Declares a subscription section for a product detail screen, built from a Product inside a
 * parent view and resolved at runtime from the subscription module.
 */
package br.com.mibevel.subscription.interfaces

import android.view.View
import android.view.ViewGroup
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Product

interface SubscriptionProductDetailView {

    /**
     * The nullable return lets an implementation produce no view, so callers must handle null.
     */
    fun getProductDetailView(parent: ViewGroup, product: Product, hideSeparator: Boolean): View?

    companion object {
        const val SUBSCRIPTION_PRODUCT_DETAIL_VIEW = "SubscriptionProductDetailView"

        fun getInstance(): SubscriptionProductDetailView? {
            return Controller.getModuleInterface(ModuleName.SUBSCRIPTION)?.createObject(SUBSCRIPTION_PRODUCT_DETAIL_VIEW, null) as? SubscriptionProductDetailView
        }
    }
}
