/*
 * Tells whether gift choice after a product change is on, by store configuration or a resource
 * flag, and lists gifts that newly appear in a cart.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import br.com.mibevel.cart.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

/**
 * This class is for list gifts.
 */
object CartGiftChangeHelper {

    fun isEnabled() = StoreConfig.getBoolean(ConfigurationEnum.canNotBuyWithUnselectedGift)
            || context.resources.getBoolean(R.bool.MIBEVEL_OPEN_GIFT_AFTER_PRODUCT_CHANGE)

    private val context: Context
        get() = MibevelApplication.getInstance() as Context

    fun checkCartForGiftChange(memorized: Cart?, cart: Cart): List<Gift> {
        // With no earlier cart, no gift counts as new.
        if (memorized == null) return listOf()

        val list = arrayListOf<Gift>()
        // A gift is new when the memorized cart has none with its id; e.g. old ids [1,2] and new
        // [2,3] give [3]. A null memorized list makes every gift new.
        cart.gifts?.forEach { g ->
            if (memorized.gifts?.firstOrNull { it.id == g.id } == null) {
                list.add(g)
            }
        }
        return list
    }
}
