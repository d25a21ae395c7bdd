/*
 * Opens a product screen through RedirectController for app links shaped like /<productId>/p,
 * taking the first path segment as the product id; any other path returns false and opens nothing.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.net.Uri
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController

object AppLinkRedirect {

    @JvmStatic
    fun eval(data: Uri, activity: Activity, code: Int): Boolean {

        val segments = data.pathSegments
        // Example: /123/p opens product "123", while /123 and /123/x both return false.
        if (segments.size < 2) return false
        val productId = segments[0]
        val isProduct = segments[1] == "p"

        if (isProduct) {
            RedirectController.redirect(activity, ModuleName.PRODUCT, code, SearchCriteria().apply {
                this.productId = productId
            })
            return true
        }
        return false
    }
}
