/*
 * Builds intents for ProductActivity from five kinds of input, each mapped to its own extra. A
 * Redirect's SearchCriteria, or a SearchCriteria passed directly, goes in as a Serializable. A
 * Product goes in as JSON, a CartItem as its real id, and a Uri by the product named in its path.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.annotation.Keep

import br.com.mibevel.base.ProductActivity
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

import java.io.Serializable

@Keep
open class ProductController : RedirectSimpleController() {
    override fun redirect(context: Context, param: Any?) {
        // The base redirect still starts the activity; the error logged afterwards does not stop
        // it.
        super.redirect(context, param)
        Log.e(javaClass.simpleName, "Don't open product without result")
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, ProductActivity::class.java)
        if (param is Redirect) {
            intent.putExtra("SearchProduct", param.searchCriteria as Serializable?)
        } else if (param is SearchCriteria) {
            intent.putExtra("SearchProduct", param as Serializable)
        } else if (param is Product) {
            intent.putJsonExtra("Product", param)
        } else if (param is CartItem) {
            intent.putExtra("RealProductId", param.realId)
        } else if (param is Uri) {
            intent.data = param
            // With two or more path segments, a first segment of "id" in any case makes the second
            // one RealProductId, so /id/123 gives 123. Otherwise the second segment becomes
            // ProductId, so /p/abc gives abc. A path with fewer segments sets only the data.
            if (param.pathSegments.size > 1 && param.pathSegments[0].equals("id", ignoreCase = true)) {
                intent.putExtra("RealProductId", param.pathSegments[1])
            } else if (param.pathSegments.size > 1) {
                intent.putExtra("ProductId", param.pathSegments[1])
            }
        }

        return intent
    }
}
