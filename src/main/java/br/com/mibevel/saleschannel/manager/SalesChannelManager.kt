/*
 * Contract for the sales-channel module's manager; CREATE_SALES_CHANNEL_MANAGER is the action name
 * under which a module is asked to create an instance.
 */
package br.com.mibevel.saleschannel.manager

import android.content.Context
import android.content.Intent

import br.com.mibevel.saleschannel.model.SalesChannelSimple

interface SalesChannelManager {

    fun hasSalesChannel(): Boolean

    fun getSelectedSalesChannel(): SalesChannelSimple?

    fun openSalesChannel(context: Context, intent: Intent)

    fun logoffSalesChannel(context: Context)

    companion object {
        const val CREATE_SALES_CHANNEL_MANAGER = "CreateSalesChannelManager"
    }
}
