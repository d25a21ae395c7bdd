/*
 * Turns a Redirect's contentUrl, a String or a Uri into an ACTION_VIEW intent for whatever app
 * handles the link. Both redirect overloads are wrapped so that a failure while starting it is
 * swallowed.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class ExternalBrowserController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        var uri: Uri? = null

        // Null or any other param type leaves uri null, and the method returns an empty Intent().
        when (param) {
            is Redirect -> uri = Uri.parse(param.contentUrl)
            is String -> uri = Uri.parse(param)
            is Uri -> uri = param
        }

        return if (uri != null)
            Intent(Intent.ACTION_VIEW, uri)
        else
            Intent()
    }

    /**
     * Any exception from the base redirect is caught and discarded, so the caller sees no error.
     * The same holds for the request-code overload below.
     */
    override fun redirect(context: Context, param: Any?) {
        try {
            super.redirect(context, param)
        } catch (e: Exception) {
            //Don't freeze or crash
        }
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        try {
            super.redirect(activity, code, param)
        } catch (e: Exception) {
            //Don't freeze or crash
        }
    }
}
