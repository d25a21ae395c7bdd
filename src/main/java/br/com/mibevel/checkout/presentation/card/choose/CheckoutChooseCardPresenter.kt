/*
 * Lets the user pick a card and an installment for one payment option, then writes the choice into
 * the card controller. init must run first, since it sets the lateinit payment option that every
 * other method reads. The card list puts cart cards first and stored saved cards after them,
 * keeping only brands that the option's methods accept. selectedCard indexes that list, and
 * selectedInstallment indexes the installments of the method matched to that card's brand.
 * selectCard and selectInstallment push state to the view through fillCardInfo, and
 * applySelectedCard stores the card and reports the result.
 */
package br.com.mibevel.checkout.presentation.card.choose

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import com.google.gson.Gson

open class CheckoutChooseCardPresenter(
	private val view: CheckoutChooseCardContract.View,
	private val cardController: CardController
) : CheckoutChooseCardContract.Presenter {

	/**
	 * Accessing this before init throws, because the property is lateinit.
	 */
	private lateinit var paymentOption: PaymentOptionViewModel
	private var availableCards: List<PaymentCardOptionViewModel> = emptyList()
	/**
	 * Slot in the card controller where the chosen card is read from and written to.
	 */
	private var cardPosition: Int = 0
	/**
	 * Index into availableCards. It stays -1 until a card is selected.
	 */
	private var selectedCard: Int = -1
	/**
	 * Index into the selected method's availableInstallments. It is 0 when there are zero or one
	 * installments, and -1 when none is chosen, which makes applySelectedCard ask the user to pick
	 * one.
	 */
	private var selectedInstallment: Int = -1
	private var disableInstallment = false
	/**
	 * Read from the store config on first use, which is the first fillCardInfo that reaches the
	 * installment step.
	 */
	private val hideInstallmentsIfHasOnlyOneAvailable by lazy {
		StoreConfig.getBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout)
	}
	/**
	 * Captured once at construction, so later cart changes are not seen here. It falls back to 0
	 * when there is no cart.
	 */
	private val cartPrice: Float = CartRepository.getInstance().getCart()?.total ?: 0f

	override fun init(option: PaymentOptionViewModel, cardPosition: Int, disableInstallment: Boolean) {
		this.paymentOption = option
		this.cardPosition = cardPosition
		this.disableInstallment = disableInstallment

		availableCards = getCardList()

		if (availableCards.isNotEmpty()) {
			// Looks up the card already stored in this slot so it can be preselected.
			val selectedCard: CreditCard? = CardController.getInstance().getCard(cardPosition)

			var index = -1
			for ((i, availableCard) in availableCards.withIndex()) {
				val brand = availableCard.card.brand
				// A match needs both the same brand and the same card number. The first match
				// wins.
				if (selectedCard != null && brand == selectedCard.brand && availableCard.card.cardNumber == selectedCard.cardNumber) {
					index = i
					break
				}
			}

			this.selectedCard = index

			// For example, with no stored card the index stays -1 and is replaced by 0.
			if (this.selectedCard < 0 || this.selectedCard >= availableCards.size) {
				// Get first available card if none is selected
				this.selectedCard = 0
			}
			showAvailableCardList()
			selectCard(this.selectedCard)
		} else {
			// When no card fits this option, the flow goes straight to adding a card.
			openAddCard()
		}

	}

	override fun openAddCard() {
		view.startAddCard(paymentOption, cardPosition)
	}

	override fun openEditCard(paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int) {
		view.startEditCard(paymentOption, paymentCardOptionViewModel, cardPosition)
	}

	override fun onStartAddCardResult(position: Int) {
		availableCards = getCardList()

		if (availableCards.isEmpty()) {
			view.closeDueToNotHavingCardOption()
		} else {
			// A negative position selects the last card. Otherwise the position counts within
			// saved cards only, so with 2 cart cards, position 1 becomes index 3.
			if (position < 0) {
				selectedCard = availableCards.size - 1
			} else {
				// Saved card positions come after the cards from the cart
				selectedCard = position.plus(availableCards.filter { it.fromCart }.count())
			}
			// Clamps any out-of-range result to the last card.
			if (selectedCard < 0 || selectedCard >= availableCards.size) {
				// Get last available card if the position is out of range
				selectedCard = availableCards.size - 1
			}
			showAvailableCardList()
			selectCard(selectedCard)
		}
	}

	override fun selectCard(position: Int) {
		if (position < 0 || position >= availableCards.size) {
			ExternalLog.w(javaClass.simpleName, "Trying to select card out of range")
			return
		}

		selectedCard = position
		val availableCard = availableCards[position]
		val availablePaymentMethod = getMethodForCard(availableCard)
		val availableInstallments = availablePaymentMethod?.method?.availableInstallments
		
		selectedInstallment = if (availableInstallments.isNullOrEmpty()) {
			// Zero because there are no installments
			0
		} else if (availableInstallments.size == 1) {
			// 0 because there is only one installment option
			0
		} else {
			// Try to select previously selected installment if there is any
			// Will set at -1 if not found (means none selected)
			availablePaymentMethod?.method?.selectedInstallment?.let {
				// Installments match by count only. For example, counts [1, 3, 6] with a previous
				// count of 3 give index 1, and a missing count gives -1.
				availableInstallments.indexOfFirst { eachInstallment ->
					areInstallmentsEqual(eachInstallment, it)
				}
			} ?: -1
		}

		fillCardInfo()
	}

	override fun openInstallmentOptions() {
		// Requires selectedCard to be a valid index, or this throws. Nothing opens when the brand
		// has no method or the method has no installment list.
		val paymentCardOptionViewModel = availableCards[selectedCard]
		paymentOption.methods.firstOrNull { it.method.brand == paymentCardOptionViewModel.card.brand }
			?.method
			?.availableInstallments
			?.let {
				view.openInstallmentOptions(it, selectedInstallment)
			}

	}

	override fun selectInstallment(installment: Installment) {
		val paymentCardOptionViewModel = availableCards.getOrNull(selectedCard) ?: run {
			ExternalLog.e(javaClass.simpleName, "Trying to select installment without card")
			return
		}
		val paymentMethodViewModel = getMethodForCard(paymentCardOptionViewModel) ?: run {
			ExternalLog.e(javaClass.simpleName, "Trying to select installment without payment method")
			return
		}

		// A missing installment list behaves like an empty one, which gives -1.
		selectedInstallment = (paymentMethodViewModel.method.availableInstallments ?: emptyList())
			.indexOfFirst {
				areInstallmentsEqual(it, installment)
			}

		// The view is still refreshed below even when the installment was not found.
		if (selectedInstallment == -1) {
			ExternalLog.wtf(javaClass.simpleName, "Somebody once told me the world is gonna roll me")
		}

		fillCardInfo()
	}

	override fun applySelectedCard(code: String?) {
		val paymentCardOptionViewModel = availableCards.getOrNull(selectedCard) ?: run {
			ExternalLog.e(javaClass.simpleName, "Trying to save unavailable card")
			return
		}
		// The code is set on the card before the method lookup, so it stays on the card even if
		// that lookup fails.
		paymentCardOptionViewModel.card.cvv = code

		val paymentMethodViewModel = getMethodForCard(paymentCardOptionViewModel) ?: run {
			ExternalLog.e(javaClass.simpleName, "Trying to save card without payment method")
			return
		}

		// Try to get the installment
		var availableInstallment: Installment? = null
		// With installments disabled, the installment stays null and the card is saved anyway.
		if (!disableInstallment) {
			/*
			 * If installments are disabled then availableInstallment should be null
			 * If there are available installments but no installment selected then availableInstallment should be null
			 * Anyway, return if availableInstallment is null
			 */
			val methodInstallments = paymentMethodViewModel.method?.availableInstallments
			availableInstallment = if (methodInstallments.isNullOrEmpty()) {
				// No installments: use a single one with the cart total, as shown in fillCardInfo
				Installment(1, cartPrice, cartPrice, 0f)
			} else {
				// A selectedInstallment of -1 gives null here, which leads to the prompt below.
				methodInstallments.getOrNull(selectedInstallment)
			}
			if (availableInstallment == null) {
				view.showRequireInstallmentSelection()
				return
			}
		}

		// Uses the option's type, or 2 when the type is -1. This is the same rule getCardList uses
		// to filter saved cards.
		paymentCardOptionViewModel.card.type = if (paymentOption.type != -1) paymentOption.type else 2
		cardController.setCard(cardPosition, paymentCardOptionViewModel.card)
		// The view receives the list index, the matched method and the installment, which may be
		// null only when installments are disabled.
		view.onFinishApplySelectedCard(selectedCard, paymentMethodViewModel, availableInstallment)

	}

	private fun showAvailableCardList() {
		view.showCardList(availableCards, selectedCard)
	}

	/**
	 * Throws if selectedCard is out of range. If the card's brand has no method, nothing is shown.
	 */
	private fun fillCardInfo() {
		val availableCard = availableCards[selectedCard]
		val availablePaymentMethod = getMethodForCard(availableCard)
		availablePaymentMethod?.let { paymentMethod ->
			CartRepository.getInstance().getCart()?.let {
				view.setFooterPrice(it)
			}

			// Card Code
			val codeEnabled = paymentMethod.card?.codeEnabled ?: true
			val codeMask = paymentMethod.card?.codeMask.orEmpty()
			val codeTitle = paymentMethod.card?.codeTitle
			val codeIcon = paymentMethod.card?.codeIcon ?: true
			view.configureCardCode(codeEnabled, codeMask, codeTitle, codeIcon)
			if (codeEnabled) {
				view.fillCardCode(availableCard.card.cvv)
			}

			// Installment
			val availablePaymentMethodInstallments = paymentMethod.method.availableInstallments
			// Disabled gives hidden. Null or empty gives shown. Exactly one installment with the
			// hide flag set gives hidden. Every other case gives shown.
			val shouldShowInstallmentOption = if (disableInstallment) {
				false
			} else {
				// Show unless there is exactly one installment and single installments should be hidden
				availablePaymentMethodInstallments.isNullOrEmpty() ||
					(availablePaymentMethodInstallments.size != 1 || !hideInstallmentsIfHasOnlyOneAvailable)
			}
			view.setInstallmentOptionsVisibility(
				shouldShowInstallmentOption
			)
			if (availablePaymentMethodInstallments.orEmpty().isNotEmpty()) {
				// getOrNull makes a selection of -1 show null rather than throw.
				view.showSelectedInstallment(availablePaymentMethodInstallments?.getOrNull(selectedInstallment))
			} else {
				// No installments: show a single one with the cart total
				view.showSelectedInstallment(Installment(1, cartPrice, cartPrice, 0f))

			}
		}

	}

	/**
	 * Sends a payment for this method with one installment, then rebuilds the option of the same
	 * type from the returned cart. It reselects the current card only if its method now has
	 * installments, and closes the view otherwise. The cast throws unless the view also implements
	 * LoadingDialogInterface.
	 */
	@Deprecated("If the parcel recovery fails then just create a fake parcel with the cart total, DO NOT try to recover again!")
	private fun updatePaymentToGetInstallments(cardPosition: PaymentCardOptionViewModel, paymentMethodViewModel: PaymentMethodViewModel) {
		(view as LoadingDialogInterface).showLoadingDialog()

		val updateSavedCards = AddPayment().apply {
			methodId = paymentMethodViewModel.method.id.toString()
			installment = 1
		}
		CartPaymentManager.getInstance().setPayment(PaymentRequest().apply {
			payments = listOf(updateSavedCards)
		}, object : ServiceObserver<Cart>(Cart::class.java) {
			override fun onSuccess(cart: Cart) {
				view.dismissLoadingDialog()
				// The new option is matched by the method's type, not by brand.
				val paymentOption = CheckoutPaymentManager.getInstance().getPaymentOptions(cart).firstOrNull {
					it.type == paymentMethodViewModel.method.type
				}
				val tag = this@CheckoutChooseCardPresenter.javaClass.simpleName
				if (paymentOption == null) {
					ExternalLog.e(tag, "Can not find current payment option")
					view.closeDueToNotHavingCardOption()
				} else {
					this@CheckoutChooseCardPresenter.paymentOption = paymentOption
					getMethodForCard(cardPosition)?.let {
						if (!it.method.availableInstallments.isNullOrEmpty()) {
							selectCard(selectedCard)
						} else {
							ExternalLog.e(tag, "Can not find installment for current selected card payment option")
							view.closeDueToNotHavingCardOption()
						}
					} ?: run {
						ExternalLog.e(tag, "Can not find current selected card payment option")
						view.closeDueToNotHavingCardOption()
					}
				}
			}

			override fun onError(error: MibevelError) {
				view.dismissLoadingDialog()
				view.showError(error)

			}
		}
		)
	}

	/**
	 * Each entry's index is its position in its own source list, and skipped cards are counted
	 * too. For example, cart cards [Visa, Amex, Visa] with only Visa accepted give indices 0 and
	 * 2.
	 */
	private fun getCardList(): List<PaymentCardOptionViewModel> {
		val paymentOptionBrands = paymentOption.methods.map { it.method.brand }
		val availableCardList = mutableListOf<PaymentCardOptionViewModel>()
		val defaultPaymentType = if (paymentOption.type != -1) paymentOption.type else 2
		var index = 0

		// From Cart (Saved cards from the user, that should be select from the cart)
		CartRepository.getInstance().getCart()?.payment?.creditCards?.let { cartCards ->
			val storedCards = cardController.arrayCards.orEmpty()
			for (cartCard in cartCards) {
				if (paymentOptionBrands.contains(cartCard.brand)) {
					// Find the card on store version (with the CVV, if has one)
					val newCard = storedCards.firstOrNull {
						it.accountId == cartCard.accountId && it.cardNumber == cartCard.cardNumber
					}
					if (newCard == null) {
						val paymentCardOptionViewModel = getMethodForCard(cartCard)
						availableCardList.add(
							PaymentCardOptionViewModel(
								index,
								cartCard,
								paymentCardOptionViewModel?.card?.numberMask,
								true
							)
						)
					} else {
						// A JSON round trip through Gson builds a separate card, so setting the
						// code does not change the cart's card object.
						val cardClone = newCard.let { stored ->
							val gson = Gson()
							gson.fromJson(gson.toJson(cartCard), CreditCard::class.java).apply {
								cvv = stored.cvv
							}
						}
						val paymentCardOptionViewModel = getMethodForCard(cartCard)
						availableCardList.add(
							PaymentCardOptionViewModel(
								index,
								cardClone,
								paymentCardOptionViewModel?.card?.numberMask,
								true
							)
						)
					}
				}
				index++
			}
		}

		// Stored saved cards
		index = 0
		// Only saved cards whose type equals the option's type, or 2 when that type is -1, are
		// considered.
		cardController.savedCards?.filter {
			it.type == defaultPaymentType
		}?.forEach {
			if (paymentOptionBrands.contains(it.brand)) {
				val paymentCardOptionViewModel = getMethodForCard(it)
				availableCardList.add(
					PaymentCardOptionViewModel(
						index,
						it,
						paymentCardOptionViewModel?.card?.numberMask,
						false
					)
				)
			}
			// The index advances even for brands that are skipped, so it stays a position in the
			// filtered saved list.
			index++
		}

		return availableCardList
	}

	private fun getMethodForCard(cardPosition: PaymentCardOptionViewModel) = getMethodForCard(cardPosition.card)

	/**
	 * Returns the first method whose brand equals the card's brand, or null when no method
	 * matches.
	 */
	private fun getMethodForCard(card: CreditCard) = paymentOption.methods.firstOrNull {
		it.method.brand == card.brand
	}

	/**
	 * Two installments count as equal when their counts match. Other fields are ignored.
	 */
	private fun areInstallmentsEqual(first: Installment, second: Installment): Boolean {
		return first.count == second.count
	}

}
