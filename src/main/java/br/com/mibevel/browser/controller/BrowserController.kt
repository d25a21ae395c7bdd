/*
 * Builds the intent for InAppBrowserActivity from a parameter: Html goes under ExtraHtml, while a
 * Redirect, String or Uri becomes a Uri under ExtraUrl.
 */
package br.com.mibevel.browser.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.provider.model.Html
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class BrowserController : RedirectSimpleController() {
    @Suppress("DEPRECATION")
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, InAppBrowserActivity::class.java).apply {
        // A null parameter or any other type adds no extra.
        val uri = when (param) {
            is Html -> {
                putExtra("ExtraHtml", param)
                // Leaving apply early skips ExtraUrl; the intent itself is still returned.
                return@apply
            }
            is Redirect -> Uri.parse(param.contentUrl)
            is String -> Uri.parse(param)
            else -> param as? Uri
        } ?: return@apply
        putExtra("ExtraUrl", uri)
    }
}
