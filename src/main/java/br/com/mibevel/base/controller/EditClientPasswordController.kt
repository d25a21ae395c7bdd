/*
 * Redirect controller that always opens ChangePasswordActivity with a bare intent; it never reads
 * param, so the screen gets no extras from here.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.ChangePasswordActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class EditClientPasswordController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, ChangePasswordActivity::class.java)
    }
}
