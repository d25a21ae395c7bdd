/*
 * Shows a bank-slip alert with an HTML-formatted error body and a line built from the given date
 * text, plus two buttons that report the user's choice to a checkout controller listener and then
 * close. Changing dates sends step 1 and changing payment sends step 2.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.text.Html
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.utils.ui.MibevelBaseDialog

class BankSlipAlertDialog(
        context: Context,
        errorMessage: String?,
        dateMessage: String?,
        actionToRedirect: MibevelCheckoutController.Listener
) : MibevelBaseDialog(context) {
    /**
     * Mutable, so the listener can be swapped after construction; each button reads whichever
     * listener is set when it is tapped.
     */
    var actionToRedirect: MibevelCheckoutController.Listener = actionToRedirect

    init {
        setContentView(R.layout.dialog_bank_slip_alert)
        // Safe calls mean any view missing from the layout is skipped without error.
        findViewById<TextView>(R.id.dialog_bank_slip_alert_body_text)?.text = Html.fromHtml(errorMessage)
        findViewById<TextView>(R.id.dialog_bank_slip_alert_informe_date_text)?.text = this.context.getString(R.string.bank_slip_dialog_date_text, dateMessage)
        findViewById<TextView>(R.id.dialog_bank_slip_button_alter_dates)?.setOnClickListener {
            changeDate()
        }
        findViewById<TextView>(R.id.dialog_bank_slip_button_alter_payment)?.setOnClickListener {
            changePayment()
        }
        // Runs after setContentView so the width applies to the inflated layout.
        expandWidthToMax()
    }

    private fun changeDate() {
        actionToRedirect.setClickStep(1)
        dismiss()
    }

    private fun changePayment() {
        actionToRedirect.setClickStep(2)
        dismiss()
    }

}
