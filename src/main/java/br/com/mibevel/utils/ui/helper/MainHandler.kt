/*
 * A Handler bound to the main looper; post runs the given lambda on the UI thread.
 */
package br.com.mibevel.utils.ui.helper

import android.os.Handler
import android.os.Looper

class MainHandler : Handler(Looper.getMainLooper()) {

    companion object {
        fun post(run: () -> Unit) = MainHandler().post {
            run.invoke()
        }
    }
}
