/*
 * Adds one step to the card-choosing contract: before finishing, the presenter applies the chosen
 * card and payment method with a required installment, and reports success through
 * onFinishApplyCard.
 */
package br.com.mibevel.checkout.presentation.card.select.one

import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardContract
import br.com.mibevel.provider.model.Installment

interface CheckoutSelectOneCardContract {

    interface View : CheckoutChooseCardContract.View {
        fun onFinishApplyCard(method: PaymentMethodViewModel, installment: Installment)
    }

    interface Presenter : CheckoutChooseCardContract.Presenter {
        fun applyCardAndMethod(method: PaymentMethodViewModel, installment: Installment)
    }

}
