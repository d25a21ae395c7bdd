/*
 * Lets one object serve as both a controller and a redirect: for the "defaultRedirectObject"
 * action it hands back itself, and both redirect overloads launch the intent the subclass builds.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.Observable

abstract class RedirectSimpleController: ControllerInterface, RedirectInterface {

    override fun hasAction(action: String)
        = action == "defaultRedirectObject"

    /**
     * Returns this instance, so the lookup yields the subclass's redirect behaviour; any other
     * action gives null.
     */
    override fun createObject(action: String, data: Any?): Any? =
        if (action == "defaultRedirectObject") {
            this
        }
        else {
            null
        }

    /**
     * Reports false for every action, even the one hasAction accepts.
     */
    override fun callAction(action: String, context: Context, data: Any?) = false

    override fun redirect(context: Context, param: Any?) {
        context.startActivity(createRedirectIntent(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    protected abstract fun createRedirectIntent (context: Context, param : Any?): Intent
    override fun isEnabled(): Boolean = true
    override fun getBadgeCount(): Int = 0
    override fun getBadgeObservable(): Observable<out Any>? = null
}
