package br.com.mibevel.checkout.presentation.payment

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CheckoutPaymentContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface, CheckoutBaseContract.View {
        /**
         * A null name falls back to the generic voucher title.
         */
        fun configureGiftCard(visible: Boolean, name: String?)
        fun showGiftCard(card: GiftCard?)
        fun showPaymentOptions(options: List<PaymentOptionViewModel>)
        fun openOneCardSelection(option: PaymentOptionViewModel)
        fun openTwoCardsSelection(option: PaymentOptionViewModel)
        fun openChoosePaymentSubOptions(options: List<PaymentOptionViewModel>)
        fun openSpecialGiftCardSelection(gift: GiftCard)
        fun openCustomerCreditSelection(option: PaymentOptionViewModel)
        fun showSelectPaymentDialog()
        fun showGiftPaidAllCart(name: String?)
        fun setFooterInformation(cart: Cart)
    }

    interface Presenter {
        fun init()
        /**
         * Redraws from the stored cart, e.g. after a card or credit screen returns.
         */
        fun reinitialize()
        /**
         * A null code removes the applied gift card.
         */
        fun applyGiftCard(code: String?)
        fun removeGiftCard()
        fun selectOption(option: PaymentOptionViewModel)
        fun nextClick()
    }
}
