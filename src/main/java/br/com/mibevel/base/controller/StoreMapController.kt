/*
 * Builds the intent for the store list screen, optionally pointing it at one store.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.StoresActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class StoreMapController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, StoresActivity::class.java)

        // Only an Int key is passed on; other parameters open the screen without a selection.
        if (param is Int) {
            intent.putExtra("StoreKeyId", param)
        }

        return intent
    }

}
