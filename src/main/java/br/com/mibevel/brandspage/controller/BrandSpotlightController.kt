/*
 * Redirect controller whose Intent always opens the brand spotlight screen; the incoming param is
 * ignored and no extras are added.
 */
package br.com.mibevel.brandspage.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class BrandSpotlightController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?) =
        Intent(context, BrandSpotlightActivity::class.java)
}
