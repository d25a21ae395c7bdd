/*
 * Supplies the Facebook events controller for the external APIs: it asks for no permissions,
 * counts as enabled only when the store configuration holds a facebookId, and builds a
 * FacebookEventsApi from the application context and that same key.
 */
package br.com.mibevel.externalapis.controller

import android.content.Context
import android.text.TextUtils
import br.com.mibevel.externalapis.apis.FacebookEventsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

/**
 * [FacebookEventController] Implementação do controller do EventApi.
 */
class FacebookEventController: ExternalApisController {

    /**
     * Obtained from the application instance through WeakLazy, not passed in by the caller.
     */
    private val context: Context by WeakLazy { MibevelApplication.getInstance() as Context }

    override fun requirePermissions(): List<String> {
        return emptyList()
    }

    override fun isEnabled(): Boolean {
        // TextUtils.isEmpty treats a null key and an empty key alike as disabled.
        return !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))
    }

    override fun create(): ExternalApisInterface =
        FacebookEventsApi(context, StoreConfig.getKey(ConfigurationEnum.facebookId))
}
