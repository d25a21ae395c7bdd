/*
 * Declares the two sides of the card-choosing screen: the presenter receives user actions such as
 * picking a card, an installment or a card code, and answers by calling back into the view. The
 * view also inherits the loading dialog, error and toast interfaces, so the presenter can drive
 * those directly. Adding or editing a card goes out through startAddCard and startEditCard, and
 * onStartAddCardResult brings a position back to the presenter.
 */
package br.com.mibevel.checkout.presentation.card.choose

import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutChooseCardContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun showCardList(cards: List<PaymentCardOptionViewModel>, selection: Int)
        fun configureCardCode(cardCodeEnabled: Boolean, mask: String, title: String?, error: Boolean)
        fun closeDueToNotHavingCardOption()
        fun setFooterPrice(cart: Cart)
        /**
         * Installment may be null here; CheckoutSelectOneCardActivity overrides this and refuses
         * to continue when it is.
         */
        fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, installment: Installment?)
        fun showSelectedInstallment(instalment: Installment?)
        fun showRequireInstallmentSelection()
        fun fillCardCode(code: String?)
        fun openInstallmentOptions(installments: List<Installment>, selected: Int)
        fun setInstallmentOptionsVisibility(visible: Boolean)
        fun startAddCard(option: PaymentOptionViewModel, cardPosition: Int)
        fun startEditCard(option: PaymentOptionViewModel, card: PaymentCardOptionViewModel, cardPosition: Int)
    }

    interface Presenter {

        fun init(option: PaymentOptionViewModel, cardPosition: Int, disableInstallmentSelection: Boolean)
        fun selectCard(position: Int)
        fun selectInstallment(instalment: Installment)
        fun applySelectedCard(cardCode: String?)
        fun openInstallmentOptions()
        fun openAddCard()
        fun onStartAddCardResult(position: Int)
        /**
         * Takes a card plus an index, the same pair the card pager adapter's editCardCall
         * produces.
         */
        fun openEditCard(card: PaymentCardOptionViewModel, position: Int)

    }

}
