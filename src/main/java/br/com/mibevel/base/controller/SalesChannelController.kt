/*
 * Decides where a sales-channel entry point leads: the module has channels when the store
 * configuration lists at least one, and opening it either goes straight to home with a known
 * channel or starts the channel picker.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.SalesChannelStartActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.saleschannel.utils.manager.SimpleSalesChannelManager
import br.com.mibevel.service.singleton.StoreConfig

@Keep
open class SalesChannelController : SimpleSalesChannelManager() {

    override fun hasSalesChannel(): Boolean {
        val configurationSalesChannels = StoreConfig.getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)
        // Null configuration, null list and empty list all count as having no sales channel.
        return configurationSalesChannels != null && configurationSalesChannels.salesChannels != null && !configurationSalesChannels.salesChannels!!.isEmpty()
    }

    override fun openSalesChannel(context: Context, intent: Intent) {

        val salesChannel = SalesChannelHelper.getSalesChannel()

        if (salesChannel != null) {
            SalesChannelHelper.setSalesChannel(salesChannel)
            RedirectController.redirect(context, ModuleName.HOME, intent)
        } else {
            // Without a channel, the picker screen receives the caller's extras and URI so the
            // original request is passed on to it.
            val salesChannelIntent = Intent(context, SalesChannelStartActivity::class.java)
            val extras = intent
            salesChannelIntent.putExtras(extras)
            salesChannelIntent.data = intent.data
            context.startActivity(salesChannelIntent)
        }
    }

}
