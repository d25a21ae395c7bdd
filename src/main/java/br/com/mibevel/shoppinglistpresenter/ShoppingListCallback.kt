/*
 * Groups the callback interfaces for shopping list calls: each receives either a MibevelError or
 * its success value, which is a ShoppingListResult, one ShoppingList or a list of them.
 */
package br.com.mibevel.shoppinglistpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.ShoppingListResult

class ShoppingListCallback {
    interface ShoppingListResultReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ShoppingListResult)
    }

    interface ShoppingListReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ShoppingList)
    }

    interface ShoppingListsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<ShoppingList>)
    }
}
