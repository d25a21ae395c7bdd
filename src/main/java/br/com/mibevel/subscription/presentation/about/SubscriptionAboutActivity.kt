/*
 * Opens the subscription information page in the in-app browser. The address comes from the store
 * configuration, or from a bundled string resource when that value is null or empty, and the share
 * action and close-style back button are turned off.
 */
package br.com.mibevel.subscription.presentation.about

import android.net.Uri
import android.os.Bundle

import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.subscription.R

class SubscriptionAboutActivity : InAppBrowserActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The URL extra is placed on the intent before super.onCreate, so it is already present
        // while the parent's creation runs.
        intent.putExtra("ExtraUrl", getUrl())
        super.onCreate(savedInstanceState)
        setTitle(R.string.label_about_subscriptions)
    }

    private fun getUrl(): Uri {
        val configUrl = StoreConfig.getString(ConfigurationEnum.subscriptionAboutUrl)
        val url = if (configUrl.isNullOrEmpty()) getString(R.string.subscription_about_url) else configUrl
        return Uri.parse(url)
    }

    override fun changeBackButtonToClose(): Boolean = false

    override fun hasShareAction(): Boolean = false
}
