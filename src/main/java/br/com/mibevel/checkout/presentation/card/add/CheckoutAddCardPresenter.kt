/*
 * Drives the add or edit card form. init builds one brand option per payment method, picks the
 * method matching the saved card at the given position or a default, and configures the fields for
 * it. Card number lookups run on a background thread and are applied on the main thread only if no
 * newer number or brand choice came in since, tracked by lookupVersion. Saving checks the card
 * against the selected method, stamps it with that method's data and adds or replaces it in the
 * shared saved card list. init must run first because payment is lateinit.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.os.AsyncTask

import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.helper.MainHandler

internal class CheckoutAddCardPresenter(
        private val view: CheckoutAddCardContract.View
) : CheckoutAddCardContract.Presenter {

    /**
     * -1 means a new card is being added; any non-negative value is the index of the saved card
     * being edited.
     */
    private var cardPosition = -1
    private var selectedMethod: PaymentMethodViewModel? = null
    private lateinit var payment: PaymentOptionViewModel
    private var brandOptions: List<PaymentCardBrandViewModel> = emptyList()
    /**
     * Raised by every number change and brand selection; a pending lookup applies only if the
     * value it captured still matches.
     */
    private var lookupVersion = 0

    override fun init(payment: PaymentOptionViewModel, cardPosition: Int) {

        this.payment = payment
        this.cardPosition = cardPosition

        if (payment.methods.isEmpty()) {
            this.view.closeDueToEmptyMethodOptions()
            return
        }

        // Options follow the order of methods, so an index found in brandOptions is the brand's
        // position in the view's list.
        this.brandOptions = payment.methods.map { PaymentCardBrandViewModel("", it.method.name, it.method.brand) }
        val selectedCard = CardController.getInstance().savedCards.getOrNull(cardPosition)
        // Stays null when adding, because index -1 yields no saved card, or when no method has the
        // saved card's brand.
        this.selectedMethod = payment.methods.firstOrNull { selectedCard != null && it.method.brand == selectedCard.brand }

        this.view.setBrandOptions(brandOptions)
        this.view.setCardReaderVisibility(payment.methods.any { it.card?.cardScanner ?: false })
        this.configureFields(this.selectedMethod ?: this.getInitialMethodWhenStartingAddCard())
        if (this.selectedMethod == null)
            this.view.setSelectedCardBrand(-1)
        if (this.brandOptions.size == 1)
            // With a single brand it is selected at once, which sets selectedMethod and
            // reconfigures the fields.
            this.selectBrandOption(this.brandOptions[0])
    }

    private fun getInitialMethodWhenStartingAddCard(): PaymentMethodViewModel {
        // Method whose number mask has the most digit placeholders
        val option by lazy {
            // The sort is stable, so ties keep the earlier method, and methods without card info
            // count as 0. first() cannot fail because init stops on an empty list.
            this.payment.methods.sortedByDescending { it.card?.numberMask?.count { c -> c == '#' } ?: 0 }.first()
        }

        return if (payment.type != 2 && payment.type != -1) { //Neither generic nor unset
            option
        } else {
            // For example, a generic option prefers the method with a 16-digit mask and falls back
            // to the one with the most digits otherwise.
            this.payment.methods.firstOrNull { it.card?.numberMask == "#### #### #### ####" } ?: option
        }
    }

    override fun onCardNumberChange(number: String) {
        val version = ++lookupVersion
        AsyncTask.execute {
            // The first method whose validator accepts the number wins; if none does, the current
            // selection is left unchanged.
            val method = payment.methods.firstOrNull { it.card?.isCardNumberValid(number) ?: false }
                    ?: return@execute
            brandOptions.firstOrNull { it.brand == method.method.brand }
                    ?: return@execute
            // The lookup runs off the main thread, but configureFields touches the view, so it is
            // posted back to the main thread. A newer number or brand choice supersedes this result.
            MainHandler().post {
                if (version == lookupVersion) {
                    this.selectedMethod = method
                    this.configureFields(method)
                }
            }
        }
    }

    override fun selectBrandOption(option: PaymentCardBrandViewModel) {
        // This discards any pending number lookup, so a manual choice is not overwritten by a late
        // result.
        lookupVersion++
        this.selectedMethod = payment.methods.firstOrNull { it.method.brand == option.brand }

        val method = selectedMethod
        if (method == null) {
            view.setSelectedCardBrand(-1)
        } else {
            configureFields(method)
        }
    }

    override fun onSaveChanges(card: CreditCard) {
        val method = this.selectedMethod
        if (method == null) {
            view.showErrorBrandNotSelected()
            return
        }
        // A method without card info is reported the same way as a missing brand.
        val info = method.card ?: run {
            view.showErrorBrandNotSelected()
            return
        }

        if (!info.isCardNumberValid(card.cardNumber)) {
            view.showErrorInvalidCardNumberForSelectedBrand()
            return
        }

        if (info.codeEnabled && !info.isCardCodeValid(card.getCVV())) {
            view.showErrorInvalidCardCodeForSelectedBrand()
            return
        }

        // An unset type (-1) is saved as 2.
        card.type = if (method.method.type != -1) method.method.type else 2
        card.brand = method.method.brand
        card.paymentSystem = method.method.id.toString()
        card.paymentSystemName = method.method.name

        val list = CardController.getInstance().savedCards

        // A new card is appended, so with 3 saved cards it gets index 3. An edit replaces the card
        // in place and keeps its index.
        val finalPos = if (cardPosition < 0) {
            list.add(card)
            list.size - 1
        } else {
            val oldCard = list.removeAt(cardPosition)
            list.add(cardPosition, card)
            CardController.getInstance().updateDoubleCreditCards(card, oldCard)
            cardPosition
        }
        view.onSaveCardSuccess(finalPos)
    }

    internal fun configureFields(method: PaymentMethodViewModel) {
        val card = method.card
        if (card == null) {
            view.closeDueToNotConfiguredPaymentType()
            return
        }
        view.configureCardNumberMask(card.numberMask)
        view.configureCardName(card.nameEnabled)
        view.configureCardValidate(card.validateEnabled)
        view.configureCardCode(card.codeEnabled, card.codeMask, card.codeTitle, card.codeIcon)
        view.configureCardDocument(card.documentEnabled)
        // Gives -1 when the brand is not among the options.
        view.setSelectedCardBrand(this.brandOptions.indexOfFirst { it.brand == method.method.brand })
    }
}
