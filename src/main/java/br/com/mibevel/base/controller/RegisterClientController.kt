/*
 * Redirect controller that always opens RegisterClientActivity with a bare intent; it never
 * inspects param, so registration gets no extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.RegisterClientActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class RegisterClientController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, RegisterClientActivity::class.java)
    }
}
