/*
 * Lists installment plans in a selection dialog with a fixed title, where the initial options and
 * selected index are handed to the base dialog. Each row is labelled by Holder.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.content.Context
import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialogV2
import br.com.mibevel.utils.ui.helper.InstallmentHelper

class CheckoutChooseCardInstallmentDialog(
        context: Context,
        options: List<Installment> = listOf(),
        selected: Int = -1)
    : MibevelSelectionDialogV2<Installment>(context, options, selected) {

    override fun creator(view: View): MibevelSelectionDialogV2.Holder<Installment> = Holder(view)

    init {
        setTitle(R.string.dialog_checkout_choose_installment_title)
    }

    interface Listener : MibevelSelectionDialogV2.Listener<Installment>

    class Holder(view: View): MibevelSelectionDialogV2.Holder<Installment>(view) {
        override fun setOption(item: Installment) {
            val label = when {
                // A null or empty purchase-condition label falls back to the text from
                // InstallmentHelper; any other value is shown as is.
                item.installmentLabelPurchaseCondition.isNullOrEmpty() -> InstallmentHelper.getFormattedInstallment(option.context, item)
                else -> item.installmentLabelPurchaseCondition
            }

            option.text = label
        }
    }
}
