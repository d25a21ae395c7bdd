/*
 * Builds the intent that restarts the app through one of two start screens, clearing the whole
 * task first, and refuses redirects that expect a result.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

import br.com.mibevel.base.FastInitializedScreen
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class SplashController : RedirectSimpleController() {

    @Throws(RuntimeException::class)
    override fun redirect(activity: Activity, code: Int, param: Any?) {
        // Because the task is cleared, no caller would be left to receive a result.
        throw RuntimeException("Can not restart App for result")
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {

        val intent: Intent = when (param) {
            // Only Boolean true selects the full start screen; false, null, a Uri or anything else
            // picks the fast one, unless the Intent case below overrides it.
            true -> {
                Intent(context, InitializedScreen::class.java)
            }
            else -> {
                Intent(context, FastInitializedScreen::class.java)
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (param is Uri) {
            intent.putExtra("ExtraOpenUri", param.toString())
        } else if (param is Intent) {
            intent.setClass(context, InitializedScreen::class.java)
            intent.putExtras(param)
            intent.data = param.data
        }
        return intent
    }
}
