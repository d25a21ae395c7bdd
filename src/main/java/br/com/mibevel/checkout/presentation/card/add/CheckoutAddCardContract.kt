package br.com.mibevel.checkout.presentation.card.add

import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CreditCard

interface CheckoutAddCardContract {

    /**
     * The card form. Each configure call shows or hides one field for the selected brand.
     */
    interface View {
        fun closeDueToEmptyMethodOptions()
        fun closeDueToNotConfiguredPaymentType()
        fun configureCardNumberMask(mask: String)
        fun setBrandOptions(options: List<PaymentCardBrandViewModel>)
        fun setCardReaderVisibility(visible: Boolean)
        fun configureCardName(enabled: Boolean)
        fun configureCardValidate(enabled: Boolean)
        fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean)
        fun configureCardDocument(enabled: Boolean)
        /**
         * A position in the brand options; -1 selects none.
         */
        fun setSelectedCardBrand(position: Int)
        fun fillCardNumber(number: String?)
        fun fillCardName(name: String?)
        fun fillCardValidate(validate: String?)
        fun fillCardCode(code: String?)
        fun fillCardDocument(document: String?)
        /**
         * position is the card's index in the saved cards.
         */
        fun onSaveCardSuccess(position: Int)
        fun showErrorBrandNotSelected()
        fun showErrorInvalidCardNumberForSelectedBrand()
        fun showErrorInvalidCardCodeForSelectedBrand()
    }

    interface Presenter {
        /**
         * cardPosition is the index of the saved card to edit, or -1 to add a new one.
         */
        fun init(payment: PaymentOptionViewModel, cardPosition: Int)
        fun onCardNumberChange(number: String)
        fun selectBrandOption(option: PaymentCardBrandViewModel)
        fun onSaveChanges(card: CreditCard)
    }
}
