/*
 * Redirect controller that always opens FavoriteActivity through a plain intent; it ignores param
 * and sets no extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.favorite.presentation.FavoriteActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class FavoritesController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, FavoriteActivity::class.java)
    }
}
