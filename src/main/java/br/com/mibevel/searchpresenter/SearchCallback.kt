/*
 * Groups the callback interfaces that search calls report through. Each one has an error method
 * taking a MibevelError and a success method taking that call's result: a search result, a facet
 * list, ratings, a rating summary, a product, or nothing for notify-me.
 */
package br.com.mibevel.searchpresenter

import br.com.mibevel.provider.model.Facet
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRating
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.SearchResult

class SearchCallback {
    interface SearchReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: SearchResult)
    }

    interface FacetFilterReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Facet>)
    }

    interface RatingReturn {
        fun returnError(error: MibevelError)
        // Java implementers take List<? extends ProductRating>, whatever ProductRating's finality
        fun returnSuccess(result: List<@JvmWildcard ProductRating>)
    }

    interface RatingResumeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ProductRatingResume)
    }

    interface NotifyMeReturn {
        fun returnError(error: MibevelError)
        /**
         * Takes no argument: success here carries no data, only the signal that the call went
         * through.
         */
        fun returnSuccess()
    }

    interface ProductReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Product)
    }
}
