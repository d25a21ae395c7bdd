/*
 * Opens ClientAddressActivity and chooses extras by param. A ClientAddress marks an edit. A Pair
 * of a ClientAddress or null with a Boolean also sets ExtraIsFromCheckout.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

@Keep
class RegisterAddressController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        // An incoming Intent is reused with its extras, but setClass below always retargets it to
        // ClientAddressActivity.
        val intent = if (param is Intent) param else Intent(context, ClientAddressActivity::class.java)

        intent.setClass(context, ClientAddressActivity::class.java)

        if (param is ClientAddress) {
            intent.putJsonExtra("ExtraClientAddress", param)
            intent.putExtra("ExtraEditAddress", true)
        } else if (param is Pair<*, *> && (param.first == null || param.first is ClientAddress) && param.second is Boolean) {
            // Edit is true only when the flag is true and an address is present: Pair(null, true)
            // gives false, and Pair(address, true) gives true.
            val update = param.second as Boolean && param.first != null
            param.first?.let { intent.putJsonExtra("ExtraClientAddress", it as ClientAddress) }
            intent.putExtra("ExtraEditAddress", update)
            intent.putExtra("ExtraIsFromCheckout", true)
        }
        return intent
    }
}
