package br.com.mibevel.provider.model

/**
 * A shopping list of the /api shoplist endpoints (ShoppingListServiceV1).
 */
class StoreShoplist
