/*
 * Sends the card in slot 0, the payment method and the installment count to the cart as one
 * payment, showing a loading dialog for the duration. Success passes the same method and
 * installment back to the view; failure shows the error and clears the stored card.
 */
package br.com.mibevel.checkout.presentation.card.select.one

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardPresenter
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class CheckoutSelectOneCardPresenter(
        val view: CheckoutSelectOneCardContract.View,
        val cardController: CardController
) : CheckoutChooseCardPresenter(view, cardController), CheckoutSelectOneCardContract.Presenter {

    override fun applyCardAndMethod(method: PaymentMethodViewModel, installment: Installment) {
        view.showLoadingDialog()

        // Slot 1 is cleared before reading slot 0, so after this call only slot 0 can hold a card.
        cardController.setCard(1, null)
        // With no card in slot 0, the error is logged, the dialog closed and no request made.
        val card = cardController.getCard(0) ?: kotlin.run {
            ExternalLog.e(javaClass.simpleName, "Can not apply card payment when card isn't selected")
            view.dismissLoadingDialog()
            return
        }

        val payment = AddPayment()
        payment.installment = installment.count
        payment.methodId = method.method.id.toString()

        // The account id is copied only when present and non-empty; otherwise the payment keeps
        // AddPayment's own default for it.
        if (card.accountId?.isNotEmpty() == true) {
            payment.accountId = card.accountId
        }

        CartPaymentManager.getInstance().setPayment(payment, object : ServiceObserver<Cart>(Cart::class.java) {

            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                view.onFinishApplyCard(method, installment)
            }

            // Slot 0 is cleared on failure as well, so after an error neither slot holds a card.
            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                cardController.setCard(0, null)
            }

        })
    }

}
