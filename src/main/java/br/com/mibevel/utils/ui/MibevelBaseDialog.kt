/*
 * Base dialog that forwards error, loading and toast calls to the activity behind its context, as
 * long as that activity implements the matching interface. It also offers two ways to widen its
 * window. Each forwarding override goes through executeIfImplemented, so the dialog never shows
 * these itself.
 */
package br.com.mibevel.utils.ui

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.extensions.getActivity
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

abstract class MibevelBaseDialog(mContext: Context) :
        AppCompatDialog(mContext),
        ErrorHandlerInterface,
        LoadingDialogInterface,
        MibevelToastInterface {

    override fun showError(error: MibevelError) {
        executeIfImplemented<ErrorHandlerInterface> { it.showError(error) }
    }

    override fun showLoadingDialog(message: String?) {
        executeIfImplemented<LoadingDialogInterface> { it.showLoadingDialog(message) }
    }

    override fun dismissLoadingDialog() {
        executeIfImplemented<LoadingDialogInterface> { it.dismissLoadingDialog() }
    }

    override fun showToast(error: MibevelError) {
        executeIfImplemented<MibevelToastInterface> { it.showToast(error) }
    }

    override fun showToast(errors: List<MibevelError>) {
        executeIfImplemented<MibevelToastInterface> { it.showToast(errors) }
    }

    fun expandWidth() {
        window?.apply {
            val display = (this@MibevelBaseDialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            display.getSize(size)
            // Width is four fifths of the display width in integer pixels, multiplied before
            // dividing: 1080 gives 864. Height wraps the content, and with no window nothing
            // changes.
            setLayout(size.x * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun expandWidthToMax() {
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Runs action only when the activity found from the context is a T. Otherwise, including when
     * no activity is found, it logs an error naming the activity class, or null, and the missing
     * interface.
     */
    private inline fun <reified T> executeIfImplemented(action: (T) -> Unit) {
        val activity = context.getActivity()
        if (activity is T)
            action(activity)
        else
            Log.e(javaClass.simpleName, "Activity (${activity?.javaClass?.simpleName}) does not implement ${T::class.java}")
    }
}
