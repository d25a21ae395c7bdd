package br.com.mibevel.provider.enumeration

/**
 * Which shopping list service the store uses; None turns the shopping list off.
 */
enum class ShoppingListEnum {
    None,
    MIBEVEL,
    Organomix
}
