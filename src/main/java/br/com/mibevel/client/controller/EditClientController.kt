/*
 * Redirect controller whose intent always opens EditClientActivity and ignores the parameter.
 */
package br.com.mibevel.client.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.client.presentation.edit.EditClientActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class EditClientController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, EditClientActivity::class.java)
    }

}
