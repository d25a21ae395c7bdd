/*
 * Builds the intent that opens pick-up point selection. The parameter's type picks the target
 * screen, and freight data rides along as JSON extras under fixed keys. A FreightByGroup opens the
 * group selection screen, while a Freight, a FreightBySeller or a Pair holding them opens the
 * store selection screen.
 */
package br.com.mibevel.checkout.pickuppoint.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.checkout.pickuppoint.presentation.select.SelectPickUpPointActivity
import br.com.mibevel.checkout.pickuppoint.presentation.selectstore.PickUpPointSelectStoreActivity
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

@Keep
open class PickUpPointController : RedirectSimpleController() {

    /**
     * A parameter of any other type, including null, still yields an intent to the store screen,
     * just with no extras.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, PickUpPointSelectStoreActivity::class.java)
        when (param) {
            is Freight -> intent.putJsonExtra("Freight", param)
            is FreightBySeller -> intent.putJsonExtra("MultipleSellers", param)
            is Pair<*, *> -> {
                // Each half of the pair is checked on its own, so a pair with just one matching
                // element still adds that extra.
                if (param.first is Freight) {
                    intent.putJsonExtra("Freight", param.first as Freight)
                }
                if (param.second is FreightBySeller) {
                    intent.putJsonExtra("MultipleSellers", param.second as FreightBySeller)
                }
            }
        }
        // Runs after the when block, so setClass replaces the store screen chosen at creation, and
        // any extras added above stay on the intent.
        if (param is FreightByGroup) {
            intent.setClass(context, SelectPickUpPointActivity::class.java )
            intent.putJsonExtra("ExtraFreightByGroup" ,param)
        }
        return intent
    }
}
