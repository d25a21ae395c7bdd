package br.com.mibevel.brandspage.libs

/**
 * RecyclerView view types of the brand list; DEFAULT must stay 0, the type the adapter inflates
 * as a brand row.
 */
enum class HeaderItemViewType(val index: Int) {
    DEFAULT(0),
    HEADER(1)
}
