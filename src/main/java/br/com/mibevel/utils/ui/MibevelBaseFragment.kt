/*
 * Base fragment that routes loading, error and toast calls to its host activity when that activity
 * implements the matching interface. The attached context is kept in an InstanceWaiter, set in
 * onAttach and cleared in onDetach, and doWhenHaveContext hands actions to that waiter. The title
 * setters also go through the activity.
 */
package br.com.mibevel.utils.ui

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.InstanceWaiter
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

abstract class MibevelBaseFragment : Fragment(), LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

    private var actionsWhenContextIsAttached: List<(Context) -> Unit>? = null
    private val contextAttached = InstanceWaiter<Context>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Publishing the context to the waiter is what doWhenHaveContext relies on; onDetach sets
        // it back to null before calling super.onDetach.
        contextAttached.instance = context
    }

    override fun onDetach() {
        contextAttached.instance = null
        super.onDetach()
    }

    override fun showLoadingDialog(message: String?) {
        val activity = activity
        // There are three cases. An implementing activity gets the call, a missing activity
        // (fragment not attached) drops it silently, and any other activity only causes an error
        // log. The other forwarding overrides below follow the same pattern.
        when (activity) {
            is LoadingDialogInterface -> activity.showLoadingDialog(message)
            null -> {
            }
            else -> Log.e(javaClass.simpleName, "Activity (${activity.javaClass.simpleName}) does not implement ${LoadingDialogInterface::class.java}")
        }
    }

    /**
     * Convenience overload that passes a null message.
     */
    fun showLoadingDialog() {
        showLoadingDialog(null)
    }

    override fun dismissLoadingDialog() {
        val activity = activity
        when (activity) {
            is LoadingDialogInterface -> activity.dismissLoadingDialog()
            null -> {
            }
            else -> Log.e(javaClass.simpleName, "Activity (${activity.javaClass.simpleName}) does not implement ${LoadingDialogInterface::class.java}")
        }
    }

    override fun showError(error: MibevelError) {
        val activity = activity
        when (activity) {
            is ErrorHandlerInterface -> activity.showError(error)
            null -> {
            }
            else -> Log.e(javaClass.simpleName, "Activity (${activity.javaClass.simpleName}) does not implement ${ErrorHandlerInterface::class.java}")
        }
    }

    override fun showToast(error: MibevelError) {
        val activity = activity
        when (activity) {
            is MibevelToastInterface -> activity.showToast(error)
            null -> {
            }
            else -> Log.e(javaClass.simpleName, "Activity (${activity.javaClass.simpleName}) does not implement ${MibevelToastInterface::class.java}")
        }
    }

    override fun showToast(errors: List<MibevelError>) {
        val activity = activity
        when (activity) {
            is MibevelToastInterface -> activity.showToast(errors)
            null -> {
            }
            else -> Log.e(javaClass.simpleName, "Activity (${activity.javaClass.simpleName}) does not implement ${MibevelToastInterface::class.java}")
        }
    }

    protected fun setTitle(@StringRes title: Int) {
        // Does nothing while the fragment has no activity.
        activity?.setTitle(title)
    }

    protected fun setTitle(title: CharSequence?) {
        activity?.setTitle(title)
    }

    protected fun doWhenHaveContext(action: Context.() -> Unit) {
        // The action is not run here directly; it is passed to the waiter that holds the attached
        // context.
        contextAttached.wait(action)
    }

    /**
     * Generic form of the dispatch above: with a T activity, action runs with that activity as
     * receiver, a null activity is ignored, and anything else is logged.
     */
    private inline fun <reified T> executeIfImplemented(action: T.() -> Unit) {
        val activity = activity
        when (activity) {
            is T -> activity.action()
            null -> {
            }
            else -> Log.e(javaClass.simpleName, "Activity (${activity.javaClass.simpleName}) does not implement ${T::class.java}")
        }
    }
}
