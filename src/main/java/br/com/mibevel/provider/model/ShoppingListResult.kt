package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the shopping list "get all" and "delete" endpoints.
 */
class ShoppingListResult {

    @SerializedName("ShoppingLists")
    var shoppingLists: List<ShoppingList>? = null
}
