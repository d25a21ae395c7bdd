/*
 * Redirect controller that always opens ProfileActivity with a plain intent and ignores param, so
 * no extras reach the profile screen.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.ProfileActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class ProfileController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, ProfileActivity::class.java)
    }
}
