/*
 * Forwards each sales-channel call to a manager that the SALES_CHANNEL module creates, looked up
 * again on every call rather than cached. When none is available, hasSalesChannel is false,
 * getSelectedSalesChannel returns null and the open and logoff calls do nothing.
 */
package br.com.mibevel.saleschannel.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.saleschannel.manager.SalesChannelManager
import br.com.mibevel.saleschannel.model.SalesChannelSimple

object SalesChannelController: SalesChannelManager {

    override fun hasSalesChannel() = getManager()?.hasSalesChannel() == true

    override fun getSelectedSalesChannel(): SalesChannelSimple? =
        getManager()?.getSelectedSalesChannel()

    override fun openSalesChannel(context: Context, intent: Intent) {
        getManager()?.openSalesChannel(context, intent)
    }

    override fun logoffSalesChannel(context: Context) {
        getManager()?.logoffSalesChannel(context)
    }

    private fun getManager(): SalesChannelManager? =
        Controller.getModuleInterface(
            ModuleName.SALES_CHANNEL)
        ?.createObject(SalesChannelManager.CREATE_SALES_CHANNEL_MANAGER, null)
        /**
         * The safe cast yields null rather than throwing when the module returns some other type.
         */
        as? SalesChannelManager
}
