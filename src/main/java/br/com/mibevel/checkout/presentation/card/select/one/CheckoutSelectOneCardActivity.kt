/*
 * Reuses the card-choosing screen for a flow fixed to card slot 0 with installment selection
 * enabled. When the user confirms a card, a missing installment is rejected; otherwise the
 * sub-presenter sends the payment to the cart, and only after it succeeds does onFinishApplyCard
 * hand control back to the parent's finishing logic with position 0.
 */
package br.com.mibevel.checkout.presentation.card.select.one

import android.os.Bundle

import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardContract
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Installment

class CheckoutSelectOneCardActivity : CheckoutChooseCardActivity(), CheckoutSelectOneCardContract.View {

    /**
     * Built lazily on first use; createPresenter returns this same instance, so the base screen
     * and this class share one presenter.
     */
    private val presenter: CheckoutSelectOneCardContract.Presenter by lazy { createSubPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Written before super.onCreate so the values, overriding any the caller sent, are already
        // in the intent when the base class sets up.
        intent.putExtra("ExtraCardPosition", 0)
        intent.putExtra("ExtraDisableInstallmentSelection", false)
        super.onCreate(savedInstanceState)
    }

    override fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, installment: Installment?) {
        // A null installment stops here: a warning is logged and the user is asked to choose one,
        // with no payment request sent.
        when (installment) {
            null -> {
                ExternalLog.w(this.javaClass.simpleName, "Is required to have installment here. Rework parent flow to avoid this scenario.")
                showRequireInstallmentSelection()
                return
            }
        }

        presenter.applyCardAndMethod(method, installment)
    }

    override fun onFinishApplyCard(method: PaymentMethodViewModel, installment: Installment) {
        // Calls the parent's version explicitly, skipping this class's override so it does not
        // loop back into applyCardAndMethod.
        super.onFinishApplySelectedCard(0, method, installment)
    }

    override fun createPresenter(): CheckoutChooseCardContract.Presenter = presenter

    private fun createSubPresenter(): CheckoutSelectOneCardContract.Presenter = CheckoutSelectOneCardPresenter(
            view = this,
            cardController = CardController.getInstance()
    )

    companion object {

        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"

    }
}
