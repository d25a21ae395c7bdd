/*
 * Redirect controller that builds an Intent opening PushListActivity in the given context; the
 * param argument is ignored.
 */
package br.com.mibevel.push.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.push.presentation.list.PushListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class PushListController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
            Intent(context, PushListActivity::class.java)
}
