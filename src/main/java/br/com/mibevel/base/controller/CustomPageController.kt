/*
 * Redirect controller that opens CustomPageActivity and sets a page id only when param is a
 * Redirect.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CustomPageActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class CustomPageController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CustomPageActivity::class.java)
        if (param is Redirect) {
            // A Redirect must carry a customPageId, because the !! throws when it is null; the
            // value goes into CUSTOM_ID as an Int.
            intent.putExtra("CUSTOM_ID", param.customPageId!!.toInt())
        }
        return intent
    }
}
