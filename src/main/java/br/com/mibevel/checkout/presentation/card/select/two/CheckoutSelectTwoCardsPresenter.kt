/*
 * Splits what is left to pay across the two card slots of CardController and sends both payments
 * to the cart. init reads the cart, shows its footer, and computes total. It then restores an
 * earlier two-card choice and fills both slots. changeCardPrice, openInstallmentOptions and
 * selectInstallment edit the per-slot states. onChangeCard refills after cards change.
 * onApplyClick checks cards, amounts and installments in that order and reports only the first
 * problem. Cards are always read from CardController, never stored. init must come first, because
 * option is lateinit.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig

/**
 * Splits the amount left to pay across the cards in slots 0 and 1 of CardController. Setting one
 * card's amount gives the other card the rest; each card's installments are the method's
 * installments scaled to its amount.
 */
class CheckoutSelectTwoCardsPresenter(
        private val view: CheckoutSelectTwoCardsContract.View,
        private val paymentManager: CheckoutPaymentManager
) : CheckoutSelectTwoCardsContract.Presenter {

    /**
     * Per-slot choices, indexed 0 and 1 like the CardController slots.
     */
    private class CardState {
        /**
         * Null until the user sets an amount or restoreSelection takes one from the cart.
         */
        var price: Float? = null
        /**
         * Index into the card's installments, -1 for none.
         */
        var installment: Int = -1
        /**
         * Brand of the slot's card when it was last synced. fillCards compares it to spot a
         * changed card.
         */
        var brand: Int? = null
    }

    private lateinit var option: PaymentOptionViewModel
    private val states = arrayOf(CardState(), CardState())
    /**
     * Stays 0 until init, and also when there is no cart.
     */
    private var total = 0f

    private val cardController: CardController
        get() = CardController.getInstance()

    /**
     * Read once per presenter, on first use in fillCards.
     */
    private val hideSingleInstallment by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout)
    }

    override fun init(optionViewModel: PaymentOptionViewModel) {
        option = optionViewModel

        val cart = CartRepository.getInstance().getCart()
        cart?.let { view.setFooterInformation(it) }
        // Computed before restoreSelection, because the installments that restoreSelection matches
        // are scaled by total.
        total = getAmountToPay(cart)

        // Restoring sets each brand first, so fillCards sees no brand change and keeps the
        // restored installments.
        cart?.let { restoreSelection(it) }
        fillCards()
    }

    override fun onApplyClick() {
        val first = cardController.getCard(0)
        val second = cardController.getCard(1)
        val firstMethod = first?.let { getMethodForCard(it) }
        val secondMethod = second?.let { getMethodForCard(it) }

        // Checked in a fixed order; only the first failing rule is shown. A card whose brand has
        // no method counts as missing.
        if (first == null || firstMethod == null) return view.showErrorRequireFirstCard()
        if (second == null || secondMethod == null) return view.showErrorRequireSecondCard()
        if (states[0].price == null) return view.showErrorRequireFirstCardPrice()
        if (states[1].price == null) return view.showErrorRequireSecondCardPrice()

        // Recomputes the scaled list, so the stored index must still fit the current amount.
        val firstInstallment = getSelectedInstallment(0) ?: return view.showErrorRequireFirstCardInstallment()
        val secondInstallment = getSelectedInstallment(1) ?: return view.showErrorRequireSecondCardInstallment()

        val payments = listOf(
                createPayment(first, firstMethod, firstInstallment),
                createPayment(second, secondMethod, secondInstallment)
        )

        view.showLoadingDialog()
        // The two payments are sent in slot order, first card then second.
        CartPaymentManager.getInstance().setPayment(payments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                view.onFinishApplySuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun changeCardPrice(position: Int, price: Float) {
        // The amount must lie strictly between 0 and total.
        if (price <= 0f) return view.showErrorCardPriceCanNotBeEqualToZero()
        if (price >= total) return view.showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()

        states[position].price = price
        // position must be 0 or 1. Example: total 150 and the first card set to 100 gives the
        // second card 50.
        states[1 - position].price = roundPrice(total - price)
        // Both amounts changed, so the installments chosen for the old amounts no longer apply.
        states.forEach { it.installment = -1 }

        fillCards()
        view.onFinishChangePrice()
    }

    /**
     * The card is checked before the amount, so the error names the first thing missing.
     */
    override fun openInstallmentOptions(position: Int) {
        if (cardController.getCard(position) == null) {
            return if (position == 0) view.showErrorRequireFirstCard() else view.showErrorRequireSecondCard()
        }
        if (states[position].price == null) {
            return if (position == 0) view.showErrorRequireFirstCardPrice() else view.showErrorRequireSecondCardPrice()
        }

        val installments = getInstallments(position)
        // With card and amount present, an empty list means no method matches the card's brand.
        if (installments.isEmpty()) {
            view.showRequireInstallmentSelection(position)
            return
        }

        // The current index goes along so the picker can mark it; -1 marks none.
        view.openInstallmentOptions(position, installments, states[position].installment)
    }

    override fun selectInstallment(cardPosition: Int, installmentPosition: Int, installment: Installment) {
        // The index is kept as given. It refers to the list getInstallments builds for this slot.
        states[cardPosition].installment = installmentPosition

        if (cardPosition == 0) {
            view.setFirstCardInstallment(installment)
        } else {
            view.setSecondCardInstallment(installment)
        }
    }

    override fun onChangeCard() {
        // fillCards notices a new brand and clears that slot's installment.
        fillCards()
    }

    /**
     * Takes the amounts and installments back from the cart when it is already paid with two cards.
     */
    private fun restoreSelection(cart: Cart) {
        // Nothing is restored unless the cart already has a payment option selected.
        val selected = paymentManager.getSelectedPaymentOption(cart) ?: return
        // Only a selection of the same payment type with exactly two methods is restored. Method i
        // maps to card slot i.
        if (selected.type != option.type || selected.methods.size != 2) return

        selected.methods.forEachIndexed { index, method ->
            val installment = method.method.selectedInstallment ?: return@forEachIndexed
            // The installment's total is that card's whole share of the amount.
            states[index].price = installment.total
            states[index].brand = cardController.getCard(index)?.brand
        }
        // Runs after all amounts are set, since getInstallments needs them. An installment count
        // that no longer matches gives -1.
        states.forEachIndexed { index, state ->
            val count = selected.methods[index].method.selectedInstallment?.count
            state.installment = getInstallments(index).indexOfFirst { it.count == count }
        }
    }

    private fun fillCards() {
        for (position in 0..1) {
            val state = states[position]
            val card = cardController.getCard(position)
            val method = card?.let { getMethodForCard(it) }

            // Another brand means another method, so its installments are chosen again.
            if (card?.brand != state.brand) {
                state.brand = card?.brand
                // Also runs when a slot's card is removed, since its brand becomes null.
                state.installment = -1
            }

            val mask = method?.card?.numberMask
            val model = card?.let { PaymentCardOptionViewModel(position, it, mask, !it.accountId.isNullOrEmpty()) }

            val installments = getInstallments(position)
            // A lone installment is taken as chosen; the config may also hide its row.
            if (installments.size == 1) {
                // Overrides a reset to -1, so a lone installment always counts as chosen.
                state.installment = 0
            }
            // The installment row needs both a card and an amount. It also hides for a single
            // installment when the config asks.
            val installmentVisible = card != null && state.price != null &&
                    !(hideSingleInstallment && installments.size == 1)
            // An index of -1 or out of range yields null, which clears the installment shown.
            val installment = installments.getOrNull(state.installment)

            if (position == 0) {
                view.setFirstCard(model, mask)
                view.setFirstCardPriceVisibility(card != null)
                // An unset amount displays as 0.
                view.setFirstCardPrice(state.price ?: 0f)
                view.setFirstCardInstallmentVisibility(installmentVisible)
                view.setFirstCardInstallment(installment)
            } else {
                view.setSecondCard(model, mask)
                view.setSecondCardPriceVisibility(card != null)
                view.setSecondCardPrice(state.price ?: 0f)
                view.setSecondCardInstallmentVisibility(installmentVisible)
                view.setSecondCardInstallment(installment)
            }
        }
    }

    /**
     * The method's installments are for the whole amount; each is scaled to this card's share. A
     * method without installments is paid at once.
     */
    private fun getInstallments(position: Int): List<Installment> {
        // Any missing amount, card or method gives no options.
        val price = states[position].price ?: return emptyList()
        val card = cardController.getCard(position) ?: return emptyList()
        val method = getMethodForCard(card) ?: return emptyList()

        val available = method.method.availableInstallments
        // Without installments, or with nothing to pay, one payment of the full share is offered
        // at rate 0.
        if (available.isNullOrEmpty() || total <= 0f) {
            return listOf(Installment(1, price, price, 0f))
        }

        val share = price / total
        // Example: total 300 and this card 100 give a share of 1/3, so the method's 3x of 100
        // (total 300) becomes 3x of 33.33 (total 100).
        return available.map { Installment(it.count, roundPrice(it.value * share), roundPrice(it.total * share), it.rate) }
    }

    private fun getSelectedInstallment(position: Int): Installment? = getInstallments(position).getOrNull(states[position].installment)

    /**
     * Null when no method of the option has the card's brand. The first match wins.
     */
    private fun getMethodForCard(card: CreditCard): PaymentMethodViewModel? = option.methods.firstOrNull { it.method.brand == card.brand }

    /**
     * Value follows the other payment screens: the value of one installment.
     */
    private fun createPayment(card: CreditCard, method: PaymentMethodViewModel, installment: Installment): AddPayment {
        // methodId is the method id as text, installment is the count, and accountId is set only
        // when the card has a non-empty one.
        return AddPayment().apply {
            methodId = method.method.id.toString()
            this.installment = installment.count
            value = installment.value
            if (card.accountId?.isNotEmpty() == true) {
                accountId = card.accountId
            }
        }
    }

    /**
     * What the cards must cover: the cart total less gift cards and in-use special gift cards.
     */
    private fun getAmountToPay(cart: Cart?): Float {
        if (cart == null) return 0f
        // Missing payment data or gift card lists count as 0.
        val giftCards = cart.payment?.giftCards?.map { it.value }?.sum() ?: 0f
        // Special gift cards count only while in use.
        val specialGiftCards = cart.payment?.specialGiftCards?.map { if (it.isInUse) it.value else 0f }?.sum() ?: 0f
        // Example: cart total 200, gift cards 30, an in-use special gift card 20 leaves 150.
        return roundPrice(cart.total - giftCards - specialGiftCards)
    }

    /**
     * Rounds to cents, halves up. Example: 49.996 becomes 50.0.
     */
    private fun roundPrice(value: Float): Float = Math.round(value * 100f) / 100f
}
