package br.com.mibevel.push.utils

import android.app.Activity

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Push
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator

/**
 * Follows the redirect an opened push carries. A product is opened for a result, with the
 * caller's request code, as app and deep links do; anything else goes through RedirectEvaluator.
 */
class PushRedirect(private val push: Push) {

    fun eval(activity: Activity, requestCode: Int): Boolean {
        val redirect = push.redirect ?: return false
        if (redirect.type == 0) {
            RedirectController.redirect(activity, ModuleName.PRODUCT, requestCode, redirect)
            return true
        }
        return RedirectEvaluator.evaluate(activity, redirect)
    }
}
