/*
 * Turns one of several redirect payloads into an intent for the search results screen, filling the
 * criteria, source, term and optional title extras that screen reads. The payload's runtime type
 * picks the branch, and anything unmatched opens the screen with no extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.base.search.presentation.result.SearchResultActivity.Companion.Source
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.RedirectWithQueryAndTitle
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

@Keep
open class SearchResultController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, SearchResultActivity::class.java)
        // Assignment replaces any existing flags, so only CLEAR_TOP is set, and activities above
        // an existing results screen in the task are closed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        when (param) {
            is Redirect -> {
                intent.putJsonExtra("ExtraCriteria", param.searchCriteria)
                intent.putExtra("ExtraSource", Source.OTHER)
                intent.putExtra("ExtraTerm", param.title)
            }

            is RedirectWithCustomString -> {
                val customRedirect = param
                intent.putJsonExtra("ExtraCriteria", customRedirect.redirect.searchCriteria)
                intent.putExtra("ExtraTerm", customRedirect.redirect.title)
                // Title and the OTHER source are set only for a non-empty custom string; with null
                // or empty, neither extra is written, so no ExtraSource is sent.
                if (customRedirect.string != null && customRedirect.string!!.isNotEmpty()) {
                    intent.putExtra("ExtraTitle", customRedirect.string)
                    intent.putExtra("ExtraSource", Source.OTHER)
                }
            }

            is String -> {
                // A bare string becomes a new criteria whose query is that string, e.g. "soap"
                // gives query "soap" and term "soap".
                val criteria = SearchCriteria()
                criteria.query = param
                intent.putJsonExtra("ExtraCriteria", criteria)
                intent.putExtra("ExtraSource", Source.SEARCH)
                intent.putExtra("ExtraTerm", param)
            }

            is SearchCriteria -> {
                intent.putJsonExtra("ExtraCriteria", param)
                intent.putExtra("ExtraSource", Source.SEARCH)
                intent.putExtra("ExtraTerm", param.query)

            }

            is RedirectWithQueryAndTitle -> {
                intent.putJsonExtra("ExtraCriteria", param.searchCriteria)
                intent.putExtra("ExtraSource", Source.OTHER)
                // Here the term comes from brandName, while ExtraTitle takes title.
                intent.putExtra("ExtraTerm", param.brandName)
                intent.putExtra("ExtraTitle", param.title)
            }
        }

        return intent
    }

}
