/*
 * Builds intents for HomeActivity in two ways. An incoming Intent is copied onto a new one,
 * keeping its extras and data. Any other param gives a clear-top intent carrying a home id, a
 * serialized Redirect or a Uri.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

import br.com.mibevel.base.HomeActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

@Keep
open class HomeController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return when (param) {
            is Intent -> {
                val intent = Intent(context, HomeActivity::class.java)
                intent.putExtras(param)
                intent.data = param.data

                // The action itself is not copied onto the new intent, so an ACTION_VIEW source is
                // marked only through IsFromActionView.
                if (param.action == Intent.ACTION_VIEW) {
                    intent.putExtra("IsFromActionView", true)
                }
                return intent
            }
            else -> {
                val intent = Intent(context, HomeActivity::class.java)
                // Only this branch sets FLAG_ACTIVITY_CLEAR_TOP. For a Redirect, ExtraHomeId is
                // its referenceId as text, or null when that id is absent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                when (param) {
                    is String -> intent.putExtra("ExtraHomeId", param)
                    is Redirect -> {
                        intent.putJsonExtra("ExtraFromRedirect", param)
                        intent.putExtra("ExtraHomeId", param.referenceId?.toString())
                    }
                    is Uri -> intent.data = param
                }
                return intent
            }
        }
    }
}
