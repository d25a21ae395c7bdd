/*
 * Defines the contract between the customer-credit or special-gift-card payment screen and its
 * presenter. The presenter starts from init, then answers button clicks and installment choices by
 * calling the view for balance, footer, labels, errors and the installment picker.
 */
package br.com.mibevel.checkout.presentation.customerCredit

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CustomerCreditContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun showBalance(balance: Float, hasCustomerCredit: Boolean, noEnoughCredit: Boolean)
        fun showFooter(cart: Cart, hasCustomerCredit: Boolean)
        fun showErrorDoNotHasBalance()
        fun showApplyButtonText(hasCustomerCredit: Boolean)
        fun showRemoveButtonText()
        fun onApplySuccess()
        fun openInstallmentOptions(options: List<Installment>, selected: Int)
        fun showErrorNoInstallmentSelected()
    }

    interface Presenter {
        /**
         * Either argument may be null, but the activity only calls init when at least one of them
         * parsed.
         */
        fun init(giftCard: GiftCard?, paymentOptionViewModel: PaymentOptionViewModel?)
        /**
         * The activity passes in the value that hasCustomerCredit returns at the moment of the
         * click.
         */
        fun applyPayment(hasCustomerCredit: Boolean)
        fun hasCustomerCredit(): Boolean
        fun openInstallmentOptions()
        fun setInstallment(item: Installment)
    }
}
