/*
 * Redirect controller that always builds a plain intent for CheckoutActivity and ignores param, so
 * no data reaches checkout this way.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class CheckoutController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, CheckoutActivity::class.java)
    }
}
