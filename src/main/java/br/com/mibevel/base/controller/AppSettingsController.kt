/*
 * Builds the intent that opens CustomMenuSectionActivity with the CustomMenuSectionType extra
 * fixed at 1, so every redirect through this controller reaches the same section whatever param
 * is.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CustomMenuSectionActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class AppSettingsController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CustomMenuSectionActivity::class.java)
        intent.putExtra("CustomMenuSectionType", 1)
        return intent
    }
}
