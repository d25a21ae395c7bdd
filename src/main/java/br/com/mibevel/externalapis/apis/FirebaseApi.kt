package br.com.mibevel.externalapis.apis

import android.content.Context
import br.com.mibevel.service.MibevelApplication
import com.google.firebase.FirebaseApp

/**
 * [FirebaseApi] Inicialização do Firebase.
 */
object FirebaseApi {

    private var initialized = false

    /**
     * Inicializa o FirebaseApp.
     */
    fun initialize() {

        if (!initialized) {
            // The flag is set before initializeApp runs, so if that call throws, later calls skip
            // initialization entirely.
            initialized = true
            FirebaseApp.initializeApp(getContext())
        }
    }

    /**
     * Obter o context
     *
     * @return o [Context]
     */
    private fun getContext(): Context {
        return MibevelApplication.getInstance() as Context
    }
}
