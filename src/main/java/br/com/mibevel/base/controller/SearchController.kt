/*
 * Builds the intent that opens the search screen, tagging it as coming from category search only
 * when that flag is the parameter.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class SearchController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, SearchActivity::class.java)

        // Any other parameter, null included, adds no extra.
        if (param == CategoryActivity.SEARCHCATEGORY) {
            intent.putExtra("ISFROMSEARCH", CategoryActivity.SEARCHCATEGORY)
        }

        return intent
    }
}
