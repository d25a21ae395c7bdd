/*
 * Redirect controller that ignores its param and returns an Intent opening the brand list screen,
 * with no extras.
 */
package br.com.mibevel.brandspage.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class BrandListController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?) =
        Intent(context, BrandListActivity::class.java)
}
