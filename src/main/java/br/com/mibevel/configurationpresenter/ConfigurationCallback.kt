package br.com.mibevel.configurationpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference

/**
 * Holds the result callbacks for configuration requests. Each reports the typed result or a
 * MibevelError.
 */
class ConfigurationCallback {
    interface MibevelThemeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: MibevelTheme)
    }

    interface StorePreferenceReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: StorePreference)
    }

    interface NatureOperationReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }
}
