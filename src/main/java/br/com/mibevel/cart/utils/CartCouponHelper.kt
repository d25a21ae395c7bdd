/*
 * Finds the gift tied to the cart's coupon: the first rate-and-benefit whose parameters map this
 * key to the coupon code, then the gift sharing that entry's id.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift

/**
 * This class is for handle coupon gift feature.
 */
object CartCouponHelper {

    private const val COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS = "couponCode@Marketing"

    @JvmStatic
    fun getGiftByCoupon(cart: Cart?): Gift? {
        if (cart == null) return null
        val couponCode = cart.coupon?.code

        if (couponCode.isNullOrEmpty()) return null

        val rateAndBenefit = cart.ratesAndBenefits?.firstOrNull {
            it.parameters != null &&
                    it.parameters!!.containsKey(COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS) &&
                    it.parameters!![COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS] == couponCode
        } ?: return null

        // Null when no gift has that id; the first match wins.
        return cart.gifts?.firstOrNull { it.id == rateAndBenefit.id }
    }
}
