/*
 * Routes redirect and badge requests to the module named by a ModuleName. Every method does the
 * same lookup: Controller.getModuleInterface(module), then createObject with
 * RedirectInterface.DEFAULT_REDIRECT_OBJECT and a null argument, then a safe cast to
 * RedirectInterface. When the module is absent or the object is not a RedirectInterface, the chain
 * yields null and the method falls back to a neutral result. Nothing is cached here, so every call
 * repeats the lookup.
 */
package br.com.mibevel.redirect

import android.app.Activity
import android.content.Context

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.Observable

object RedirectController {

    /**
     * @deprecated Does not need Context anymore
     */
    @JvmStatic
    @Deprecated("Does not need Context anymore", ReplaceWith("RedirectController.isEnabled(module)", "br.com.mibevel.redirect.RedirectController"))
    fun isEnabled(context:Context, module: ModuleName): Boolean = isEnabled(module)

    /**
     * Reports false when the module or its redirect object cannot be resolved.
     */
    @JvmStatic
    fun isEnabled(module: ModuleName): Boolean = (Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.isEnabled() ?: false

    /**
    * @deprecated Does not need Context anymore
    */
    @JvmStatic
    @Deprecated("Does not need Context anymore", ReplaceWith("RedirectController.getBadgeCount(module)", "br.com.mibevel.redirect.RedirectController"))
    fun getBadgeCount(context:Context, module: ModuleName): Int  = getBadgeCount(module)

    /**
     * Falls back to 0 when no RedirectInterface is resolved.
     */
    @JvmStatic
    fun getBadgeCount(module: ModuleName): Int  = (Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.getBadgeCount() ?: 0

    /**
     * @deprecated Does not need Context anymore
     */
    @JvmStatic
    @Deprecated("Does not need Context anymore", ReplaceWith("RedirectController.getBadgeObservable(module)", "br.com.mibevel.redirect.RedirectController"))
    fun getBadgeObservable(context:Context, module: ModuleName): Observable<*>? = getBadgeObservable(module)

    /**
     * Returns null both when nothing is resolved and when the implementation itself gives no
     * observable.
     */
    @JvmStatic
    fun getBadgeObservable(module: ModuleName): Observable<*>? = (Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.getBadgeObservable()

    @JvmStatic
    @JvmOverloads
    fun redirect(context: Context, module: ModuleName, param: Any? = null) {
        (Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.redirect(context, param)
    }

    @JvmStatic
    @JvmOverloads
    fun redirect(activity: Activity, module: ModuleName, code: Int, param: Any? = null) {
        (Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.redirect(activity, code, param)
    }

    fun getRedirect(module: ModuleName): RedirectInterface? = Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface

}
