package br.com.mibevel.utils.ui.dialog

import android.content.Context
import br.com.mibevel.provider.model.MibevelError
import java.lang.ref.WeakReference
import br.com.mibevel.base.widget.MibevelToastNotification as SharedToastNotification

/**
 * One screen's handle on the shared toast: it shows with this screen's context, and cancel()
 * leaves alone a toast that another screen has shown since.
 */
@Suppress("DEPRECATION")
class MibevelToastNotification(private val context: Context) {

    private val toast: SharedToastNotification
        get() = SharedToastNotification.getInstance(context)

    fun setMessage(error: MibevelError) {
        toast.setMessage(error)
    }

    fun setMessages(errors: List<MibevelError>) {
        toast.setMessages(errors)
    }

    fun show() {
        lastShown = WeakReference(this)
        toast.show()
    }

    fun cancel() {
        if (lastShown?.get() === this) {
            toast.cancel()
        }
    }

    companion object {
        private var lastShown: WeakReference<MibevelToastNotification>? = null
    }
}
