/*
 * Defines a multi-step checkout in which each integer step index supplies an icon, a title, an
 * optional fragment and a completion check against the cart. The companion's instance getter asks
 * the controller for the custom checkout module and uses the object it creates under
 * CREATE_INSTANCE; if there is none, it falls back to a CheckoutController.
 */
package br.com.mibevel.base.interfaces

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import br.com.mibevel.base.checkout.CheckoutController
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.MibevelApplication

interface CheckoutInterface {
    val paymentManager: CheckoutPaymentManager

    fun getStepDrawable(step: Int): Drawable
    fun getStepTitle(step: Int): String

    fun getStepFragment(step: Int): Fragment?
    fun totalSteps(): Int

    fun isStepComplete(step: Int, cart: Cart): Boolean

    companion object {
        const val CREATE_INSTANCE = "CreateCheckoutInstance"

        const val DEFAULT_STEP_PROFILE = 0
        const val DEFAULT_STEP_ADDRESS = 1
        const val DEFAULT_STEP_PAYMENT = 2
        const val DEFAULT_STEP_RESUME = 3

        /**
         * Nothing is cached: every read repeats the module lookup and may build a new checkout
         * object.
         */
        val instance: CheckoutInterface
            get() {
                val moduleInterface = Controller.getModuleInterface(ModuleName.CUSTOM_CHECKOUT)
                // The safe cast turns an object of any other type into null, which also triggers
                // the fallback.
                var checkoutInterface = moduleInterface?.createObject(CREATE_INSTANCE, null) as? CheckoutInterface

                // Fall back to the default checkout when no custom module provides one
                if (checkoutInterface == null) {
                    checkoutInterface = CheckoutController(MibevelApplication.getInstance())
                }
                return checkoutInterface
            }
    }
}
