/*
 * Supplies MibevelSelectionDialogV2 with row holders through creator, titles the dialog, and shows
 * each sub-option's name with its icon at the end of the text; selected defaults to -1.
 */
package br.com.mibevel.checkout.presentation.payment

import android.content.Context
import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialogV2

/**
 * Picks one method among the sub-options of a payment type.
 */
class CheckoutPaymentSubSelectionDialog(
        context: Context,
        options: List<PaymentOptionViewModel> = listOf(),
        selected: Int = -1)
    : MibevelSelectionDialogV2<PaymentOptionViewModel>(context, options, selected) {

    override fun creator(view: View): MibevelSelectionDialogV2.Holder<PaymentOptionViewModel> = Holder(view)

    init {
        setTitle(R.string.dialog_checkout_payment_sub_selection_title)
    }

    interface Listener : MibevelSelectionDialogV2.Listener<PaymentOptionViewModel>

    class Holder(view: View) : MibevelSelectionDialogV2.Holder<PaymentOptionViewModel>(view) {
        override fun setOption(item: PaymentOptionViewModel) {
            option.text = item.name
            // A null icon leaves the row with no drawable, and a present one is drawn at its
            // intrinsic size.
            option.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null)
        }
    }
}
