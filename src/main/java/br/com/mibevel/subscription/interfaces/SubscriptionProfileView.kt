/*
 * Declares the subscription view shown on a profile screen, built inside a parent and obtained
 * from the subscription module through the controller.
 */
package br.com.mibevel.subscription.interfaces

import android.view.View
import android.view.ViewGroup
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName

interface SubscriptionProfileView {

    fun getProfileView(parent: ViewGroup): View?

    companion object {
        const val SUBSCRIPTION_PROFILE_VIEW = "SubscriptionProfileView"

        fun getInstance(): SubscriptionProfileView? {
            // Returns null if no such module or object exists.
            return Controller.getModuleInterface(ModuleName.SUBSCRIPTION)?.createObject(SUBSCRIPTION_PROFILE_VIEW, null) as? SubscriptionProfileView
        }
    }
}
