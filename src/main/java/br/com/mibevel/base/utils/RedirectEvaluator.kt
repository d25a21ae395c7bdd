/*
 * Keeps the old entry point by forwarding both calls to the RedirectEvaluator in the Redirect
 * module.
 */
package br.com.mibevel.base.utils

import android.content.Context
import br.com.mibevel.provider.model.Redirect

@Deprecated(
        "Use RedirectEvaluator from Redirect module"
)
object RedirectEvaluator {

    const val SCREEN_TITLE = "ScreenTitleExtra"

    @JvmOverloads
    @JvmStatic
    fun evaluate(context: Context, redirect: Redirect, title: String? = null, param: Any? = null): Boolean {
        // Only context and redirect are forwarded; title and param are accepted but not passed on.
        return br.com.mibevel.redirect.utils.RedirectEvaluator.evaluate(context, redirect)
    }

    @JvmStatic
    fun isEnabled(context: Context, redirect: Redirect?): Boolean {
        return br.com.mibevel.redirect.utils.RedirectEvaluator.isEnabled(context, redirect)
    }
}
