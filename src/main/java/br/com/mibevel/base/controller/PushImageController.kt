/*
 * Redirect controller that opens PushImageActivity and hands it a Redirect, serialized with Gson,
 * under PushImageActivity.REDIRECT.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.PushImageActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

import com.google.gson.Gson

@Keep
open class PushImageController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, PushImageActivity::class.java)

        // For a param that is not a Redirect, the activity opens with no REDIRECT extra.
        if (param is Redirect) {
            intent.putExtra(PushImageActivity.REDIRECT, Gson().toJson(param))
        }

        return intent
    }
}
