/*
 * Maps a search response from JSON through Gson keys; every parameter has a default, so Kotlin
 * emits a no-argument constructor and absent keys keep null or false.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName("Size")
    var size: Int? = null,
    @SerializedName("Offset")
    var offset: Int? = null,
    @SerializedName("Total")
    var total: Int? = null,
    @SerializedName("ApiQuery")
    var apiQuery: String? = null,
    @SerializedName("Products")
    var products: List<Product>? = null,
    @SerializedName("Terms")
    var terms: List<String>? = null,
    @SerializedName("HasFacet")
    var hasFacet: Boolean = false
)
