/*
 * Contract for a module's redirect object, which RedirectController obtains through createObject.
 */
package br.com.mibevel.redirect.interfaces

import android.app.Activity
import android.content.Context

import io.reactivex.Observable

interface RedirectInterface {
    companion object {
        /**
         * Key passed to createObject to get the implementation.
         */
        const val DEFAULT_REDIRECT_OBJECT = "defaultRedirectObject"
    }


    fun isEnabled(): Boolean

    fun getBadgeCount(): Int

    fun getBadgeObservable(): Observable<*>?

    fun redirect(context: Context, param: Any? = null)

    fun redirect(activity: Activity, code: Int, param: Any? = null)

}
