/*
 * Null-safe static wrappers that resolve the Activity or FragmentActivity behind a Context through
 * the extensions and report whether an Activity is gone.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import br.com.mibevel.utils.ui.extensions.getActivity
import br.com.mibevel.utils.ui.extensions.getFragmentActivity

object ActivityHelper {

    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        return context?.getActivity()
    }

    @JvmStatic
    fun getFragmentActivity(context: Context?): FragmentActivity? {
        return context?.getFragmentActivity()
    }

    @JvmStatic
    fun isDestroyed(activity: Activity?): Boolean {
        // A null activity counts as destroyed.
        return activity == null || activity.isDestroyed
    }
}
