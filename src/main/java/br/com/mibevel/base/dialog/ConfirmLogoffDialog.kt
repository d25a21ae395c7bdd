/*
 * Configures an INFORMATION-type MibevelDialog with the logoff texts. Cancel only dismisses.
 * Confirm reuses the client logoff action of ConfirmExitSalesChannelDialog; once that action calls
 * back, it notifies ExternalApis, hides the loading dialog and redirects to the home module.
 */
package br.com.mibevel.base.dialog

import android.content.Context

import br.com.mibevel.base.R
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.utils.presentation.exit.ConfirmExitSalesChannelDialog
import br.com.mibevel.utils.ui.dialog.MibevelDialog

/**
 * Asks before logging the client off; on confirm the client leaves the session and the cart, and
 * the app goes back home.
 */
class ConfirmLogoffDialog(context: Context) : MibevelDialog(context, Type.INFORMATION) {

    init {
        setTitle(R.string.logoff_dialog_title)
        setDescription(R.string.logoff_dialog_description)
        setOkText(R.string.logoff_dialog_confirm)
        setCancelText(R.string.logoff_dialog_cancel)

        setOnCancelClickListener {
            dismiss()
        }

        setOnOkClickListener {
            dismiss()
            showLoadingDialog()
            // The block runs only when the logoff action invokes its callback, so the loading
            // dialog stays up until then.
            ConfirmExitSalesChannelDialog.defaultClientLogoffAction().invoke {
                ExternalApis.sendLogoff()
                dismissLoadingDialog()
                RedirectController.redirect(context, ModuleName.HOME)
            }
        }
    }
}
