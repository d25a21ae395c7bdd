/*
 * Pairs a brand name, id and title with a search criteria built once from the brand name.
 */
package br.com.mibevel.provider.model

class RedirectWithQueryAndTitle(
        val brandName: String,
        val brandId: Int,
        val title: String
) {
    val searchCriteria: SearchCriteria

    init {
        searchCriteria = SearchCriteria("$brandName?map=b",
                0, 0).apply {
            autoComplete = false
            orderBy = "1"
        }
    }
}
