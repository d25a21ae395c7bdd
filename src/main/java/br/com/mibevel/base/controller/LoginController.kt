/*
 * Redirects to LoginActivity, and also answers a logoff action by showing a confirmation dialog
 * instead of opening a screen.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.dialog.ConfirmLogoffDialog
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class LoginController : RedirectSimpleController() {
    override fun hasAction(action: String): Boolean {
        // Adds defaultLogoffAction to whatever action names the base class accepts.
        return "defaultLogoffAction" == action || super.hasAction(action)
    }

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        // Only the logoff action is handled here. Any other name returns false, even one that
        // hasAction accepts through the base.
        if ("defaultLogoffAction" == action) {
            ConfirmLogoffDialog(context).show()
            return true
        } else {
            return false
        }
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, LoginActivity::class.java)
        // hasMenu is set to true for a true Boolean or any Redirect; false, null and other types
        // leave it unset.
        if (param is Boolean) {
            if (param) intent.putExtra("hasMenu", param)
        } else if (param is Redirect) {
            intent.putExtra("hasMenu", true)
        }
        return intent
    }
}
