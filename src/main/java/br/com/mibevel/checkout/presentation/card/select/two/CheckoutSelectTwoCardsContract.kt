/*
 * Defines the contract between the presenter and the view of a checkout screen that splits one
 * payment across two cards. The view reports user actions to the presenter: the payment option at
 * start, a typed price per card, an installment pick, a card change and apply. The presenter
 * answers with view calls that fill each card, its price and installment, the cart footer and a
 * specific validation error. Integer positions tell the two cards apart in both directions.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CheckoutSelectTwoCardsContract {
    interface Presenter {
        fun init(optionViewModel: PaymentOptionViewModel)
        fun onApplyClick()
        /**
         * The position says which of the two cards the typed price belongs to; the view is told
         * through onFinishChangePrice once the presenter has handled it.
         */
        fun changeCardPrice(position: Int, price: Float)

        fun openInstallmentOptions(position: Int)
        /**
         * cardPosition names the card, and installmentPosition is passed next to the chosen
         * Installment so the presenter can keep track of the selected index as well as the value.
         */
        fun selectInstallment(cardPosition: Int, installmentPosition: Int, installment: Installment)
        fun onChangeCard()
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun setFirstCard(optionViewModel: PaymentCardOptionViewModel?, mask: String?)
        fun setSecondCard(optionViewModel: PaymentCardOptionViewModel?, mask: String?)

        fun setFirstCardPriceVisibility(visible: Boolean)
        fun setSecondCardPriceVisibility(visible: Boolean)

        fun setFooterInformation(cart: Cart)

        fun setFirstCardPrice(price: Float)
        fun setSecondCardPrice(price: Float)

        fun setSecondCardInstallmentVisibility(visible: Boolean)
        fun setFirstCardInstallmentVisibility(visible: Boolean)

        fun setFirstCardInstallment(selectedInstallment: Installment?)
        fun setSecondCardInstallment(selectedInstallment: Installment?)

        fun showErrorRequireFirstCard()
        fun showErrorRequireSecondCard()
        /**
         * Each validation failure has its own method, so the view can show an exact message
         * instead of a generic error.
         */
        fun showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()
        fun showErrorCardPriceCanNotBeEqualToZero()
        fun showErrorRequireFirstCardInstallment()
        fun showErrorRequireSecondCardInstallment()
        fun showErrorRequireFirstCardPrice()
        fun showErrorRequireSecondCardPrice()

        /**
         * The view gets the full option list plus the currently selected index and must send the
         * user's choice back through selectInstallment with the same cardPosition.
         */
        fun openInstallmentOptions(cardPosition: Int, options: List<Installment>, selected: Int)
        fun onFinishApplySuccess()
        fun onFinishChangePrice()
        fun showRequireInstallmentSelection(position: Int)
    }
}
