/*
 * Gives callers the reminders profile menu view: getInstance asks the REMINDERS module for
 * REMINDERS_PROFILE_VIEW_ACTION and returns the result only if it implements this interface, so
 * callers get null when no module answers or it declines.
 */
package br.com.mibevel.reminders.interfaces

import android.view.View
import android.view.ViewGroup

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName

interface RemindersProfileMenuViewProvider {

    fun getProfileMenuView(parent: ViewGroup): View?

    companion object {
        const val REMINDERS_PROFILE_VIEW_ACTION = "RemindersProfileMenuViewProvider"

        fun getInstance(): RemindersProfileMenuViewProvider? {
            val any =
                Controller.getModuleInterface(ModuleName.REMINDERS)?.createObject(
                    RemindersProfileMenuViewProvider.REMINDERS_PROFILE_VIEW_ACTION
                    , null
                )

            return if (any is RemindersProfileMenuViewProvider) any else null
        }
    }
}
