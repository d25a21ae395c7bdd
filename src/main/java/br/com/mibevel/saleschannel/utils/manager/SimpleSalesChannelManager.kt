/*
 * Serves as the sales channel manager behind the controller action "CreateSalesChannelManager".
 * hasAction and createObject answer only that action, and createObject hands back this instance,
 * while callAction handles nothing. Subclasses get the selected channel mapped from the stored
 * one, and logoff opens the exit confirmation dialog.
 */
package br.com.mibevel.saleschannel.utils.manager

import android.content.Context

import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.saleschannel.manager.SalesChannelManager
import br.com.mibevel.saleschannel.model.SalesChannelSimple
import br.com.mibevel.saleschannel.utils.presentation.exit.ConfirmExitSalesChannelDialog

abstract class SimpleSalesChannelManager: ControllerInterface, SalesChannelManager {

    override fun hasAction(action: String): Boolean =
        action == "CreateSalesChannelManager"

    override fun createObject(action: String, data: Any?): Any? =
        if (action == "CreateSalesChannelManager")
            this
        else null

    override fun callAction(action: String, context: Context, data: Any?): Boolean  = false

    override fun getSelectedSalesChannel(): SalesChannelSimple? {
        val simple = SalesChannelHelper.getSalesChannel()
            ?.run {
                // Null name, icon or address become empty strings, and with no stored channel the
                // result is null.
                SalesChannelSimple(
                    name = name ?: "",
                    icon = icon ?: "",
                    address = address ?: "",
                )
            }

        return simple
    }

    override fun logoffSalesChannel(context: Context) {
        ConfirmExitSalesChannelDialog(context).show()
    }

}
