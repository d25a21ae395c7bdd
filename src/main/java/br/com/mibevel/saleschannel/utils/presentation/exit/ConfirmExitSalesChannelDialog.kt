/*
 * Confirms leaving the current sales channel. On OK it notifies ExternalApis, swaps itself for a
 * loading dialog, and runs onExitAction with a callback. That callback clears the stored channel,
 * hides the loading dialog and redirects to the splash screen. onExitAction must invoke the
 * callback to finish, and by default it logs the client out first.
 */
package br.com.mibevel.saleschannel.utils.presentation.exit

import android.content.Context

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.utils.R
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.dialog.MibevelDialog

class ConfirmExitSalesChannelDialog(context: Context) : MibevelDialog(context, Type.INFORMATION) {

    /**
     * Can be replaced before OK is pressed, but a replacement must call its argument or the
     * loading dialog stays up.
     */
    var onExitAction: (() -> Unit) -> Unit = defaultClientLogoffAction()

    companion object {
        // Logs the client out (also removing it from the cart) before handing over to next
        fun defaultClientLogoffAction(
            next: ((() -> Unit) -> Unit)? = null
        ): (() -> Unit) -> Unit =
            { after: () -> Unit ->
                val functionToCall = next ?: { f: () -> Unit -> f() }

                val cartClient = CartRepository.getInstance().getCart()?.client

                if (cartClient == null && !ClientUtils.isLogged()) {
                    // With no cart client and no logged-in client, the chain goes on at once;
                    // without next, functionToCall simply runs after.
                    functionToCall(after)
                } else {
                    ClientUtils.logout()

                    CartClientManager.getInstance()
                        .removeClient(object : ServiceObserver<Cart?>(Cart::class.java) {
                            // Success and error both continue the chain, but only success clears
                            // the client token.
                            override fun onSuccess(`object`: Cart?) {
                                MibevelServiceConfig.clientToken = null
                                functionToCall(after)
                            }

                            override fun onError(error: MibevelError) {
                                functionToCall(after)
                            }
                        })
                }
            }
    }

    init {
        setTitle(R.string.salles_channel_really_want_change)
        setOkText(R.string.salles_channel_change)
        setCancelText(R.string.label_cancel)

        setDescription(R.string.salles_channel_you_may_lose_all_your_itens_in_cart)
        setDescriptionColor(R.color.red_alert)

        setOnCancelClickListener {
            dismiss()
        }

        setOnOkClickListener {
            ExternalApis.sendSalesChannelChange()
            dismiss()
            showLoadingDialog()
            onExitAction {
                SalesChannelHelper.clearSalesChannel()
                dismissLoadingDialog()
                RedirectController.redirect(context, ModuleName.SPLASH_SCREEN)
            }
        }
    }
}
