/*
 * Runs the checkout payment step: it reads the cart from CartRepository, builds the payment option
 * list through CheckoutPaymentManager, and pushes that list and the gift card state to the view.
 * User actions such as applying or removing a gift card, picking an option or pressing next either
 * open a selection screen on the view or send a request through CartPaymentManager. Both request
 * paths show a loading dialog and pass the returned cart to defaultCartReturn, which redraws the
 * screen. fillScreen sets two customer-credit flags that nextClick reads later, and several steps
 * send analytics events through ExternalApis.
 */
package br.com.mibevel.checkout.presentation.payment

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

class CheckoutPaymentPresenter(private val view: CheckoutPaymentContract.View, private val paymentManager: CheckoutPaymentManager) : CheckoutPaymentContract.Presenter {

    /**
     * True unless the disableGiftCard setting is on; lazy, so the setting is read once per
     * presenter, on first use.
     */
    private val hasGiftCard by lazy { !StoreConfig.getBoolean(ConfigurationEnum.disableGiftCard) }
    private val giftCardName by lazy { StoreConfig.getString(ConfigurationEnum.giftCardName) }

    /**
     * Written only by fillScreen. It is true when the selected option has type 13, and
     * notInformedInstallmentCustomerCredit is also true when no first credit card is held in
     * CardController; together they make nextClick ask for a payment instead of advancing.
     */
    private var hasInstallmentCustomerCredit: Boolean = false
    private var notInformedInstallmentCustomerCredit: Boolean = false

    /**
     * Configures the gift card block before the first draw; reinitialize draws nothing when the
     * repository has no cart.
     */
    override fun init() {
        view.configureGiftCard(hasGiftCard, giftCardName)
        reinitialize()
    }

    override fun reinitialize() {
        val cart = CartRepository.getInstance().getCart()
        cart?.let {
            fillScreen(it)
            view.updateCheckoutStep()
        }
    }

    /**
     * A null code clears the gift card, which is how removeGiftCard works. The screen is redrawn
     * first. Events are sent only when the returned cart still has at least one gift card, so a
     * removal that leaves the list empty or null sends none.
     */
    override fun applyGiftCard(code: String?) {

        view.showLoadingDialog()
        CartPaymentManager.getInstance().setGiftCard(GiftCard().apply { redemptionCode = code }, object : ServiceObserver<Any>(Cart::class.java) {
            override fun onSuccess(result: Any) {

                val cart = result as Cart

                defaultCartReturn.onSuccess(cart)
                cart.payment.giftCards?.let {
                    if (it.isNotEmpty()) {
                        // Sends the gift item events and, when gift cards cover the whole cart, a
                        // payment method event labelled GIFT_CARD.
                        sendExternalApisEvent(isPaidWithGiftCard(cart))
                        ExternalApis.addGiftCardCheckout(code)
                        if (isPaidWithGiftCard(cart)) view.showGiftPaidAllCart(giftCardName)
                    }
                }
            }

            override fun onError(error: MibevelError) {
                defaultCartReturn.onError(error)
            }
        })

    }

    override fun removeGiftCard() = applyGiftCard(null)

    /**
     * An option that carries a single method is submitted directly. Otherwise requireCard picks
     * the screen: 1 opens the one-card screen, 2 or more opens the two-card screen, and 0 or less
     * falls through to a choice by option type, which needs a cart in the repository.
     */
    override fun selectOption(option: PaymentOptionViewModel) {
        option.method?.run { selectSimplePayment(this) }
                ?: let {
                    when {
                        option.requireCard == 1 -> view.openOneCardSelection(option)
                        option.requireCard >= 2 -> view.openTwoCardsSelection(option)
                        else -> {
                            CartRepository.getInstance().getCart()?.let { cart ->
                                when (option.type) {
                                    // Special gift card option
                                    -2 -> {
                                        val selected = cart.payment?.specialGiftCards?.firstOrNull()
                                        // With no special gift card, only a log line is written
                                        // and the view is left as it is.
                                        selected?.let { view.openSpecialGiftCardSelection(it) } ?: run err@{
                                            ExternalLog.e(javaClass.simpleName, "Trying to select Special Gift Card, but there is no Special Gift Card")
                                            return@err
                                        }

                                    }
                                    13 -> view.openCustomerCreditSelection(option)
                                    else -> {
                                        val methods = option.methods
                                        when {
                                            // With no methods a generic error is shown, with
                                            // exactly one it is submitted as is, and with more the
                                            // user chooses among sub-options.
                                            methods.isEmpty() -> {
                                                view.showError(MibevelError())
                                                ExternalLog.e(javaClass.simpleName, "Payment type does not have options. CartId='${cart.id}'. PaymentType=${option.type}")
                                            }
                                            methods.size == 1 -> selectSimplePayment(methods.first().method)
                                            else -> view.openChoosePaymentSubOptions(CheckoutPaymentManager.getInstance().getPaymentSubOptions(cart, option))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every presenter instance. It holds the last
         * option reported by sendAddPaymentEvent, so the same option is not reported twice in a
         * row.
         */
        private var selectedOptionName: String? = null
    }

    override fun nextClick() {
        CartRepository.getInstance().getCart()?.let { cart ->
            sendExternalApisEvent()
            // A type-13 option picked without a card always blocks the next step, even when the
            // cart payment counts as complete.
            if (hasInstallmentCustomerCredit && notInformedInstallmentCustomerCredit) {
                view.showSelectPaymentDialog()
            } else {
                if (isPaymentSelected(cart)) {
                    sendAddPaymentEvent()
                    view.goToNextStep()
                } else {
                    view.showSelectPaymentDialog()
                }
            }
        }
    }

    /**
     * installment ends up as the highest selected installment count among the chosen methods,
     * never below 1. For example, counts 3 and 6 give 6, and no selected installments give 1. Each
     * selected option whose name differs from the last reported one is sent with the total of its
     * first method's first available installment (0 when that total is null).
     */
    private fun sendAddPaymentEvent() {
        val cart = CartRepository.getInstance().getCart()
        if (cart != null) {
            val options = CheckoutPaymentManager.getInstance().getPaymentOptions(cart)
            val payments = cart.payment.selectedPaymentMethods
            var installment = 1
            if (payments != null) {

                payments.forEach {
                    if (it != null && it.selectedInstallment != null && it.selectedInstallment!!.count > installment) {
                        installment = it.selectedInstallment!!.count
                    }
                }
                options.forEach { option ->
                    if (option.isSelected && option.name != selectedOptionName) {
                        option.methods[0]?.method?.availableInstallments?.let {
                            ExternalApis.sendSetPaymentMethod(option.name!!.uppercase(), option.methods[0].method!!.availableInstallments!![0]?.total
                                    ?: 0f, option.methods[0].method!!.id!!, installment)
                        }
                        // Updated even when the first method has no available installments and no
                        // event was sent.
                        selectedOptionName = option.name
                        option.method?.id
                    }
                }
            }
        }

    }

    private fun fillScreen(cart: Cart) {

        // When the cart is free the gift card input is hidden, but any applied card is still
        // shown.
        if (hasGiftCard) {
            val giftCard = cart.payment?.giftCards?.firstOrNull()
            view.showGiftCard(giftCard)

            if (cart.payment?.isFree == true) view.configureGiftCard(false, null)
        }
        val paymentOptions = CheckoutPaymentManager.getInstance().getPaymentOptions(cart).toMutableList()
        // The loop stops at the first selected type-13 option, and every earlier option resets
        // both flags. With no such option both flags end false; with an empty list they keep their
        // previous values. Clearing isSelected changes the option object handed to the view, so it
        // is drawn as unselected.
        for (option in paymentOptions) {
            if (option.type == 13 && option.isSelected) {
                if (CardController.getInstance().getCreditCard1() == null) {
                    option.isSelected = false
                    notInformedInstallmentCustomerCredit = true
                } else {
                    notInformedInstallmentCustomerCredit = false
                }
                hasInstallmentCustomerCredit = true
                break
            } else {
                notInformedInstallmentCustomerCredit = false
                hasInstallmentCustomerCredit = false
            }
        }
        // Added after the flag loop, so the special gift card option never affects the
        // customer-credit flags.
        CheckoutPaymentManager.getInstance().getPaymentOptionBySpecialGiftCard(cart)?.let {
            paymentOptions += it
        }

        view.showPaymentOptions(paymentOptions)
        view.setFooterInformation(cart)
    }

    /**
     * Shared by every observer callback here: it closes the loading dialog, shows cart messages,
     * redraws from the returned cart and refreshes the step. The view must also implement
     * MibevelToastInterface, or the cast throws.
     */
    private val defaultCartReturn by lazy {
        object : ServiceObserver<Any>(Cart::class.java) {
            override fun onSuccess(result: Any) {
                val cart = result as Cart
                view.dismissLoadingDialog()
                CartConsumeMessages(view as MibevelToastInterface, cart)
                fillScreen(cart)
                view.updateCheckoutStep()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }
    }

    /**
     * Adds the gift card balances to the values of special gift cards in use. With total 80,
     * discount 20 and 90 in balances, 90 is compared with 100, giving false; with no discount, 90
     * >= 80 gives true. A cart without payment gives false.
     */
    private fun isPaidWithGiftCard(cart: Cart): Boolean {
        cart.payment?.let {
            val totalPaidAtGiftCard = (it.giftCards?.map { it1 -> it1.balance }?.sum() ?: 0f) +
                    (it.specialGiftCards?.map { it2 -> if (it2.isInUse) it2.value else 0f }?.sum() ?: 0f)
            return if (cart.discount > 0) totalPaidAtGiftCard >= (cart.total + cart.discount) else totalPaidAtGiftCard >= cart.total
        }

        return false
    }

    /**
     * Sends one add-gift event per non-null available item of each cart gift. When gift cards pay
     * the whole cart it also sends a payment event with the cart total, method id 1 and 1
     * installment.
     */
    private fun sendExternalApisEvent(isGiftPaidAllCart: Boolean = false) {
        val cart = CartRepository.getInstance().getCart()

        cart?.let {
            it.gifts?.forEach { gift ->
                gift.availableItems.forEach { item ->
                    item?.let {
                        ExternalApis.sendAddGiftCard(it.skuId, it.sellerId, it.name, it.skuName, false, null)
                    }
                }
            }

            if (isGiftPaidAllCart) {
                ExternalApis.sendSetPaymentMethod(GIFT_CARD, cart.getTotal(), 1, 1)
            }
        }
    }

    /**
     * Label sent as the payment method name when gift cards pay for the whole cart.
     */
    private val GIFT_CARD = "CUPOM DE DESCONTO"

    /**
     * Completeness is decided by the injected manager, while option lists come from
     * CheckoutPaymentManager.getInstance().
     */
    private fun isPaymentSelected(cart: Cart): Boolean = paymentManager.isCartWithCompletePayment(cart)

    private fun selectSimplePayment(method: PaymentMethod) {
        val cart = CartRepository.getInstance().getCart()
        // A method that is already selected is not sent again; the presenter only tries to
        // advance.
        cart?.payment?.selectedPaymentMethods?.forEach { si ->
            if (si.id == method.id) {
                goToNextStepIfValidPayment()
                return
            }
        }

        // Uses the method's selected installment, then its first available one, then a single
        // installment for the cart total. For example, with no installments and a total of 150,
        // that gives count 1 and value 150; with no cart, 0.
        val installment = method.selectedInstallment
                ?: method.availableInstallments?.firstOrNull()
                ?: Installment().apply {
                    count = 1
                    total = cart?.total ?: 0f
                    value = total
                }

        val meta = PaymentRequest().apply {
            payments = mutableListOf(AddPayment().apply {
                methodId = "${method.id}"
                this.installment = installment.count
                value = installment.value
            })
            // The current gift cards go with the request, so choosing a payment keeps them
            // applied.
            giftCards = cart?.payment?.giftCards
        }

        view.showLoadingDialog()
        CartPaymentManager.getInstance().setPayment(meta, object : ServiceObserver<Any>(Cart::class.java) {
            override fun onSuccess(result: Any) {
                val cart = result as Cart

                defaultCartReturn.onSuccess(cart)
                // Runs after the redraw and advances only if the cart now has a complete payment.
                goToNextStepIfValidPayment()
            }

            override fun onError(error: MibevelError) {
                defaultCartReturn.onError(error)
            }
        })
    }

    /**
     * Reads the cart again from CartRepository instead of using a cart passed in, and does nothing
     * when the payment is incomplete.
     */
    private fun goToNextStepIfValidPayment() {
        val cart = CartRepository.getInstance().getCart()
        if (cart != null && isPaymentSelected(cart)) {
            sendAddPaymentEvent()
            view.goToNextStep()
        }
    }

}
