/*
 * Handles a redirect to the look book by building an intent for the cover screen; the param
 * argument is not used.
 */
package br.com.mibevel.album.lookbook.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.album.lookbook.presentation.cover.LookBookCoverActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class LookBookController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, LookBookCoverActivity::class.java)
    }
}
