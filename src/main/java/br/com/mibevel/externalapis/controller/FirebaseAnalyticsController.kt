/*
 * Supplies the Firebase Analytics controller for the external APIs, which asks for no permissions,
 * is always enabled, and builds its API object from the application instance.
 */
package br.com.mibevel.externalapis.controller

import br.com.mibevel.externalapis.apis.FirebaseAnalyticsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.service.MibevelApplication

class FirebaseAnalyticsController: ExternalApisController {

    override fun requirePermissions(): List<String> {
        return emptyList()
    }

    override fun isEnabled(): Boolean {
        // Enablement depends on no store configuration key.
        return true
    }

    override fun create(): ExternalApisInterface =
        FirebaseAnalyticsApi(MibevelApplication.getInstance())
}
