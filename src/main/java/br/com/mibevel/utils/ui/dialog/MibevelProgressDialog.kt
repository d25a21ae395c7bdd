package br.com.mibevel.utils.ui.dialog

import android.app.ProgressDialog
import android.content.Context

/**
 * The screens' loading dialog: a progress dialog whose message can change while it shows.
 */
@Suppress("DEPRECATION")
class MibevelProgressDialog(context: Context, message: String?) : ProgressDialog(context) {

    init {
        setMessage(message)
    }

    fun setText(text: String?) {
        setMessage(text)
    }

    fun show(text: String?) {
        setMessage(text)
        show()
    }
}
