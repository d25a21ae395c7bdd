/*
 * Launches activities from intents built by a subclass, adding optional transition options. When
 * the parameter is a RedirectWithAnimation, the subclass sees only the wrapped params, the
 * resulting intent goes through the wrapper's appendIntent, and the wrapper's options bundle is
 * passed to the start call. Badge and enablement methods return fixed defaults.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithAnimation

import io.reactivex.Observable

abstract class RedirectSimpleInterface: RedirectInterface {

    override fun isEnabled(): Boolean = true
    override fun getBadgeCount(): Int = 0
    override fun getBadgeObservable(): Observable<out Any>? = null

    override fun redirect(context: Context, param: Any?) {
        ContextCompat.startActivity(
            context,
            createIntent(context, param),
            createBundle(context, param)
        )
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        ActivityCompat.startActivityForResult(
            activity,
            createIntent(activity, param),
            code,
            createBundle(activity, param))
    }

    // Animated redirects wrap the real params; unwrap them before building the intent
    private fun createIntent(context: Context, param: Any?): Intent {
        return if (param is RedirectWithAnimation) {
            param.appendIntent(createRedirectIntent(context, param.params))
        }
        else {
            createRedirectIntent(context, param)
        }
    }

    /**
     * Options are produced only when launching from an Activity with an animated param; a plain
     * Context or any other param gets null, which starts the activity without extra options.
     */
    private fun createBundle(context: Context, param: Any?): Bundle? =
        if (param is RedirectWithAnimation && context is Activity) {
            param.toBundle(context)
        }
        else {
            null
        }

    protected abstract fun createRedirectIntent (context: Context, param : Any?): Intent
}
