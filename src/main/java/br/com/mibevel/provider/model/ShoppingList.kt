/*
 * A named shopping list with its id and its products, mapped by Gson.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class ShoppingList {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Products")
    var products: List<ProductInCart>? = null
}
