/*
 * Ties one request code to an activity, launching with it and routing matching results to
 * callback.
 */
package br.com.mibevel.utils.ui.interfaces

import android.app.Activity
import android.content.Intent

class ActivityForResultListener(private val activity: Activity, private val code: Int) {

    var callback: ((code: Int, intent: Intent?) -> Unit)? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (requestCode == code) {
            // A match returns true even when callback is null, so the result still counts as
            // handled.
            callback?.run { this(resultCode, data) }
            true
        } else {
            false
        }
    }

    fun startActivityForResult(intent: Intent) {
        activity.startActivityForResult(intent, code)
    }
}
