/*
 * Implements the controller and redirect contracts directly, so a redirect shows a ReportBugDialog
 * instead of starting an activity. Its only action name, defaultRedirectObject, makes createObject
 * return this instance for callers to redirect through.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import br.com.mibevel.base.dialog.ReportBugDialog
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.Observable

@Keep
open class ReportBugController : ControllerInterface, RedirectInterface {
    override fun hasAction(action: String): Boolean {
        return "defaultRedirectObject" == action
    }

    override fun createObject(action: String, data: Any?): Any? {
        return if ("defaultRedirectObject" == action) {
            this
        } else {
            null
        }
    }

    override fun redirect(context: Context, param: Any?) {
        ReportBugDialog(context).show()
    }

    /**
     * The request code and param are ignored, and the activity only serves as the dialog's
     * context.
     */
    override fun redirect(activity: Activity, code: Int, param: Any?) {
        ReportBugDialog(activity).show()
    }

    /**
     * No action is ever executed here, not even defaultRedirectObject.
     */
    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        return false
    }

    /**
     * No badge: the count is always 0 and there is no observable to watch.
     */
    override fun getBadgeCount(): Int {
        return 0
    }

    override fun getBadgeObservable(): Observable<*>? {
        return null
    }

    override fun isEnabled(): Boolean {
        return true
    }
}
