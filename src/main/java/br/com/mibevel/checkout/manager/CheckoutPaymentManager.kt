/*
 * Declares the payment operations the checkout screens use. These read the cart for options,
 * sub-options and the current choice, including the special gift card variants. They also turn
 * card brand codes and payment types into icons and colors. Callers get the implementation from
 * getInstance.
 */
package br.com.mibevel.checkout.manager

import android.graphics.drawable.Drawable

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.PaymentMethod

/**
 * Turns the cart's payment data into the options the checkout screens show, and gives the brand
 * artwork of cards.
 */
interface CheckoutPaymentManager {

    fun isCartWithCompletePayment(cart: Cart): Boolean

    /**
     * brand is an integer card brand code.
     */
    fun getBrandCardIcon(brand: Int): Drawable
    fun getBrandCardBackground(brand: Int): Drawable
    fun getBrandCardBackgroundColor(brand: Int): Int

    fun getPaymentOptions(cart: Cart): List<PaymentOptionViewModel>
    fun getPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel?
    fun getPaymentSubOptions(cart: Cart, option: PaymentOptionViewModel): List<PaymentOptionViewModel>
    fun getSelectedPaymentOption(cart: Cart): PaymentOptionViewModel?
    fun getSelectedPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel?

    fun getPaymentIcon(type: Int): Drawable?
    fun getPaymentSubOptionIcon(options: PaymentOptionViewModel): Drawable?
    fun getPaymentSubOption(options: PaymentOptionViewModel): PaymentMethod?

    companion object {
        // Every call returns CheckoutPaymentRepository.instance.
        fun getInstance(): CheckoutPaymentManager = CheckoutPaymentRepository.instance
    }
}
