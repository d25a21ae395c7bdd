/*
 * Groups three callback interfaces, each pairing returnError with a returnSuccess for a favorites
 * list, a search result or a message.
 */
package br.com.mibevel.favoritepresenter

import br.com.mibevel.provider.model.Favorite
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult

/**
 * Holds no state and serves only as a namespace for these interfaces.
 */
class FavoriteCallback {
    interface FavoritesReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Favorite>)
    }

    interface SearchReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: SearchResult)
    }

    interface FavoriteReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ReturnMessage)
    }
}
