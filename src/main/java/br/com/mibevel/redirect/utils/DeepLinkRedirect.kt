/*
 * Routes custom-scheme deep links to app screens by host name, matched case-insensitively, and
 * returns whether the link was handled. eval first records the UTM query values through
 * ExternalApis.setUtm, then processDeepLink checks hosts in a fixed order. Some hosts open a
 * module directly through RedirectController. Most build a Redirect with a numeric type and return
 * the result of RedirectEvaluator.evaluate. A false result comes from an unknown host, a missing
 * required path segment or query, a disabled module, or an evaluation that itself returned false.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator.evaluate

object DeepLinkRedirect {

    @JvmStatic
    fun eval(uri: Uri, activity: Activity, code: Int): Boolean {

        // Each UTM value is the query parameter when the raw URI text contains its name and the
        // value is non-empty, otherwise an empty string, so setUtm runs on every eval even when
        // all three are empty.
        val utmSource = if (uri.toString().contains("utm_source") && !TextUtils.isEmpty(uri.getQueryParameter("utm_source"))) uri.getQueryParameter("utm_source") ?: "" else ""
        val utmMedium = if (uri.toString().contains("utm_medium") && !TextUtils.isEmpty(uri.getQueryParameter("utm_medium"))) uri.getQueryParameter("utm_medium") ?: "" else ""
        val utmCampaign = if (uri.toString().contains("utm_campaign") && !TextUtils.isEmpty(uri.getQueryParameter("utm_campaign"))) uri.getQueryParameter("utm_campaign") ?: "" else ""
        ExternalApis.setUtm(utmSource, utmMedium, utmCampaign)
        return processDeepLink(uri, activity, code)
    }

    private fun processDeepLink(data: Uri, activity: Activity, requestCode: Int): Boolean {
        // The query is kept with its leading "?" so it can be appended after the path for category
        // and collection-style links; it is empty when the link has no query.
        val queryString = if (TextUtils.isEmpty(data.query)) "" else "?" + data.query

        // The home host is reported as handled without any redirect being started here.
        if (data.host.equals("home", true)) return true

        if (data.host.equals("product", true)) {
            // The whole Uri is handed to the product module as its parameter.
            RedirectController.redirect(activity, ModuleName.PRODUCT, requestCode, data)
            return true
        }

        if (data.host.equals("cart", true)) {
            // The cart id comes from the first path segment; with no segment the cart module
            // receives a null cart.
            var cart: Cart? = null
            if (data.pathSegments.size >= 1) {
                cart = Cart()
                cart.id = data.pathSegments[0]
            }
            RedirectController.redirect(activity, ModuleName.CART, cart)
            return true
        }

        if (data.host.equals("category", true)) {
            if (data.pathSegments.isEmpty()) {
                return evaluate(activity, Redirect(11))
            }
            return evaluate(activity, createRedirectWithApiQuery(1, getPath(data) + queryString))
        }

        if (data.host.equals("collection", true)
            || data.host.equals("brand", true)
            || data.host.equals("apiquery", true)
        ) {
            return if (data.pathSegments.isEmpty() && (data.query == null || data.query.isEmpty())) {
                false
            } else evaluate(activity, createRedirectWithApiQuery(2, getPath(data) + queryString + "?map"))
        }

        if (data.host.equals("search", true)) {
            if (data.pathSegments.isEmpty()) {
                return false
            }
            // Search text is the path alone, used as both query and title under type 3; any query
            // parameters are dropped.
            return evaluate(activity, createRedirectWithQuery(3, getPath(data)))

        }

        if (data.host.equals("order", true)) {
            return evaluate(activity, Redirect(27))
        }

        if (data.host.equals("profile", true)) {
            return evaluate(activity, Redirect(10))
        }

        if (data.host.equals("map", true)) {

            // When the store map module is disabled the link is not handled, even without a store
            // id.
            if (!RedirectController.isEnabled(ModuleName.STORE_MAP)) {
                return false
            }
            if (data.pathSegments.isNotEmpty()) {
                // A numeric first segment opens that store. If parsing or that redirect throws,
                // the plain map screen opens instead. The id is passed by name so it is the store,
                // not a request code.
                try {
                    RedirectController.redirect(activity, ModuleName.STORE_MAP, param = Integer.parseInt(data.pathSegments[0]))
                    return true
                } catch (e: Exception) {
                }

            }
            // Reached with no path segment, or after a store id failed to parse or redirect.
            RedirectController.redirect(activity, ModuleName.STORE_MAP)
            return true
        }

        if (data.host.equals("callcenter", true)) {
            return evaluate(activity, Redirect(15))
        }

        if (data.host.equals("messages", true)) {
            return evaluate(activity, Redirect(18))
        }

        if (data.host.equals("page", true)) {
            if (data.pathSegments.isEmpty()) {
                return false
            }
            // The page id must parse as an integer. A non-numeric segment, or an exception during
            // evaluation, leaves eval false.
            var eval = false
            try {
                val redirect = Redirect(21)
                redirect.customPageId = Integer.parseInt(data.pathSegments[0])
                eval = evaluate(activity, redirect)
            } catch (e: Exception) {
            }

            return eval
        }

        if (data.host.equals("userratings", true)) {
            return evaluate(activity, Redirect(28))
        }

        if (data.host.equals("technicalassistance", true)) {
            return evaluate(activity, Redirect(31))
        }

        if (data.host.equals("rewardprogram", true)) {
            return evaluate(activity, Redirect(32))
        }

        if (data.host.equals("faq", true)) {
            return evaluate(activity, Redirect(37))
        }

        if (data.host.equals("incidents", true)) {
            return evaluate(activity, Redirect(38))
        }

        // If the live stream module is disabled, this host matches none of the later checks and
        // the method ends with false; the reminder host behaves the same way.
        if (data.host.equals("liveStream", true) && RedirectController.isEnabled(ModuleName.LIVE_STREAM)) {
            RedirectController.redirect(activity, ModuleName.LIVE_STREAM)
            return true
        }

        if (data.host.equals("reminder", true) && RedirectController.isEnabled(ModuleName.REMINDERS)) {
            if (data.pathSegments.isEmpty()) {
                return false
            }
            // The first path segment is passed to the reminders module as its parameter.
            RedirectController.redirect(activity, ModuleName.REMINDERS, data.pathSegments[0])
            return true
        }

        if (data.host.equals("brandlist", true)) {
            return evaluate(activity, Redirect(61))
        }

        return if (data.host.equals("featuredbrands", true)) {
            evaluate(activity, Redirect(60))
        } else false
    }

    /**
     * Wraps a raw api query string in a SearchCriteria under the given redirect type, with no
     * title set.
     */
    private fun createRedirectWithApiQuery(redirectType: Int, apiQueryDeepLink: String): Redirect {
        return Redirect(redirectType).apply {
            searchCriteria = SearchCriteria().apply {
                apiQuery = apiQueryDeepLink
            }
        }
    }

    /**
     * Unlike the api query variant, the query also becomes the redirect's title.
     */
    private fun createRedirectWithQuery(redirectType: Int, query: String): Redirect {
        return Redirect(redirectType).apply {
            searchCriteria = SearchCriteria().apply {
                this.query = query
            }
            title = query
        }
    }

    /**
     * Returns the path without its first character, e.g. "/a/b" gives "a/b", or "" when there are
     * no segments.
     */
    private fun getPath(data: Uri): String {
        if (data.pathSegments.isEmpty()) return ""
        // To remove the first /
        return data.path?.substring(1) ?: ""
    }
}
