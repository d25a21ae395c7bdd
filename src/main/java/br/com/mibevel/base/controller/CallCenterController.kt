/*
 * Redirect controller whose intent always targets CustomerService; createRedirectIntent ignores
 * its param, so callers cannot pass data to that screen this way.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CustomerService
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class CallCenterController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, CustomerService::class.java)
    }
}
