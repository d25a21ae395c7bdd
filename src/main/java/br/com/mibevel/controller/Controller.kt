/*
 * Resolves each ModuleName to a ControllerInterface whose class name is read from manifest
 * meta-data under the module's type key, caching results in one shared map. The remaining methods
 * forward action checks, calls and object creation to that module, answering false, null or a
 * default when it cannot be resolved.
 */
package br.com.mibevel.controller

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.service.MibevelApplication
import java.lang.ref.WeakReference

object Controller {

    /**
     * A key mapped to null marks a module already found absent or broken, while the WeakReference
     * lets an instance be collected and recreated on a later lookup.
     */
    private val modules = mutableMapOf<ModuleName, WeakReference<ControllerInterface>?>()

    private val context: Context
        get() = MibevelApplication.getInstance()

    fun getModuleInterface(module: ModuleName): ControllerInterface? {

        // A cached null returns at once, while a cleared reference falls through to load the class
        // again.
        if (modules.containsKey(module)) {

            if (modules[module] == null) {
                return null
            }
            else if (modules[module]?.get() != null) {
                return modules[module]!!.get()
            }

        }

        return try {

            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData

            if (TextUtils.isEmpty(bundle.getString(module.type, ""))) {
                modules[module] = null
                null
            } else {
                // A class that does not implement ControllerInterface is cached as null and
                // returns straight from the function.
                val controller: ControllerInterface = Class.forName(bundle.getString(module.type)!!).getConstructor().newInstance() as? ControllerInterface ?: run {
                    modules[module] = null
                    return null
                }

                modules[module] = WeakReference(controller)
                controller
            }


        } catch (e: Exception) {
            // Any failure, such as a missing class or a constructor that throws, is cached as null
            // so it is not retried.
            modules[module] = null
            null
        }

    }

    @JvmStatic
    fun hasModule(module: ModuleName) : Boolean {
        if (modules.containsKey(module)) {
            return modules[module] != null
        }

        return try {

            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData

            if (TextUtils.isEmpty(bundle.getString(module.type, ""))) {
                false
            } else {
                // Checks only the type without creating an instance and caches nothing, so
                // getModuleInterface can still fail later at construction.
                ControllerInterface::class.java.isAssignableFrom(Class.forName(bundle.getString(module.type)!!))
            }

        } catch (e: Exception) {
            false
        }

    }

    @JvmStatic
    fun hasAction(module: ModuleName, action : String) : Boolean {
        return getModuleInterface(module)?.hasAction(action) == true
    }

    @JvmStatic
    fun callAction(context: Context, module: ModuleName, action : String, param: Any? = null) : Boolean {
        return getModuleInterface(module)?.callAction(action, context, param) == true
    }

    inline fun <reified T> createObject(module: ModuleName, action : String, param: Any? = null) : T? {
        return getModuleInterface(module)?.createObject(action, param) as? T
    }

    @JvmStatic
    @JvmOverloads
    fun createObjectJava(module: ModuleName, action : String, param: Any? = null) : Any? {
        return getModuleInterface(module)?.createObject(action, param)
    }

    @JvmStatic
    fun checkIfEnabled(module: ModuleName, action : String, param: Any? = null, default: Boolean = false) : Boolean {
        // A module that returns the String "true" still yields default, since only a Boolean
        // passes the cast.
        return (getModuleInterface(module)?.createObject(action, param) as? Boolean) ?: default
    }

}
