/*
 * Redirect controller that opens CategoryActivity and, when given a Category, passes it as Gson
 * JSON under CategoryActivity.SUBCATEGORY.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.provider.model.Category
import br.com.mibevel.redirect.utils.RedirectSimpleController

import com.google.gson.Gson

@Keep
open class CategoryController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CategoryActivity::class.java)
        // Any other param, null included, opens the screen with no subcategory extra.
        if (param is Category) {
            intent.putExtra(CategoryActivity.SUBCATEGORY, Gson().toJson(param))
        }
        return intent
    }
}
