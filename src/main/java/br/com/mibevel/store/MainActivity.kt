/*
 * Entry screen that turns on Crashlytics collection after the InitializedScreen setup. Any
 * exception from that call is swallowed, so startup goes on.
 */
package br.com.mibevel.store

import android.os.Bundle
import br.com.mibevel.base.InitializedScreen
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MainActivity : InitializedScreen() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCrashlyticsAllStores()
    }

    private fun initCrashlyticsAllStores() {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } catch (exception: Exception) {
        }
    }
}
