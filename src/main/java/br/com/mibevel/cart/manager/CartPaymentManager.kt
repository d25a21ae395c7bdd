/*
 * Payment operations on the cart: set payments or a gift card, or remove the gift card. Each
 * reports the resulting Cart to an optional callback, and getInstance casts CartManager to this
 * interface.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver

interface CartPaymentManager {
    /**
     * The overloads take a list, a single payment or a full PaymentRequest.
     */
    fun setPayment(payment: List<AddPayment>, callback: ServiceObserver<Cart>? = null)
    fun setPayment(payment: AddPayment, callback: ServiceObserver<Cart>? = null)
    fun setPayment(paymentRequest: PaymentRequest, callback: ServiceObserver<Cart>? = null)

    fun setGiftCard(giftCard: GiftCard, callback: ServiceObserver<Cart>? = null)
    fun removeGiftCard(callback: ServiceObserver<Cart>? = null)

    companion object {
        fun getInstance() = CartManager as CartPaymentManager
    }
}
