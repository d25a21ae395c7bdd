/*
 * Maps numeric Redirect types to app modules and runs them. getModuleInterface turns a type into a
 * ModuleName, reports a menu click for titled non-search redirects, and asks RedirectController
 * for that module's RedirectInterface. evaluate(context, redirect) handles a few types itself
 * (notification settings, store rating, logoff) and passes the rest, with a type-specific
 * parameter, to a private evaluate. That private evaluate redirects only when the interface exists
 * and is enabled. isEnabled answers the same question without navigating.
 */
package br.com.mibevel.redirect.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.RedirectWithQueryAndTitle
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.saleschannel.controller.SalesChannelController

object RedirectEvaluator {
    /**
     * Extra key name, exposed to Java callers as a static field.
     */
    @JvmField
    val SCREEN_TITLE = "ScreenTitleExtra"

    @JvmStatic
    fun isEnabled(context: Context, redirect: Redirect?): Boolean {
        if (redirect == null) {
            return false
        }
        // Types 8, 22 and 23 count as enabled without consulting any module, and 26 only when a
        // sales channel exists. Every other type needs a mapped module with an enabled interface,
        // so unknown types give false.
        val type = redirect.type
        if (type == 8
            || type == 22
            || type == 23) {
            return true
        } else if (type == 26) {
            return SalesChannelController.hasSalesChannel()
        }

        val r = getModuleInterface(redirect)
        return r != null && r.isEnabled()
    }

    @JvmStatic
    private fun evaluate(context: Context, redirect: RedirectInterface?, param: Any? = null): Boolean {
        if (redirect != null && redirect.isEnabled()) {
            redirect.redirect(context, param)
            return true
        }
        return false
    }

    @JvmStatic
    private fun callAction(context: Context, module: ModuleName, action: String, param: Any?): Boolean {
        // The action is called only if the module declares it, and the result is the call's own
        // boolean.
        return Controller.hasAction(module, action) && Controller.callAction(context, module, action, param)
    }

    @Deprecated(message = "Does not pass Title or Param",
        replaceWith = ReplaceWith("RedirectEvaluator.evaluate(context, redirect)", "br.com.mibevel.redirect.utils.RedirectEvaluator"))
    @JvmStatic
    @JvmOverloads
    fun evaluate(context: Context, redirect: Redirect, title: String?, param: Any? = null): Boolean {
        // Title and param are ignored; only the redirect's own type and fields are used.
        return evaluate(context, redirect)
    }

    @JvmStatic
    fun evaluate(context: Context, redirect: Redirect): Boolean {
        // Types 22 and 23 skip module lookup and return true once their activity starts. 25 logs
        // off through the login module's action, and 26 logs off the sales channel only if one
        // exists.
        return when (redirect.type) {
            22 -> startNotificationSettingsActivity(context)
            23 -> doAppRate(context)
            25 -> callAction(context, ModuleName.LOGIN, "defaultLogoffAction", null)
            26 -> {
                if (SalesChannelController.hasSalesChannel()) {
                    SalesChannelController.logoffSalesChannel(context)
                    return true
                }
                return false
            }

            // Types 3 and 4 pass a RedirectWithCustomString with a null string. Type 30 passes the
            // title as both query and title, with 0 between them. Every other type passes the
            // Redirect itself.
            3, 4 ->
                evaluate(context, getModuleInterface(redirect), RedirectWithCustomString(redirect, null))

            30 -> evaluate(context, getModuleInterface(redirect), RedirectWithQueryAndTitle(redirect.title, 0, redirect.title))
            else -> evaluate(context, getModuleInterface(redirect), redirect)
        }
    }

    @JvmStatic
    fun getModuleInterface(redirect: Redirect?): RedirectInterface? {
        if (redirect == null)
            return null

        // Several types share a module, e.g. 6 and 10 both give ORDER and 25 and 1002 both give
        // LOGIN. Unlisted types such as 13 or 20 give null.
        val type = when (redirect.type) {
            0 -> ModuleName.PRODUCT
            1, 2, 3, 4, 7, 30 -> ModuleName.SEARCH_RESULT
            5 -> ModuleName.CART
            6 -> ModuleName.ORDER
            8 -> ModuleName.PUSH_IMAGE
            9 -> ModuleName.HOME
            10 -> ModuleName.ORDER
            11 -> ModuleName.CATEGORY_TREE
            12 -> ModuleName.SHOPPING_LIST
            14 -> ModuleName.STORE_MAP
            15 -> ModuleName.CALL_CENTER
            16, 39 -> ModuleName.MAGAZINE
            17 -> ModuleName.SETTINGS
            18 -> ModuleName.USER_MESSAGES
            19 -> ModuleName.FAVORITES
            21 -> ModuleName.CUSTOM_PAGE
            24 -> ModuleName.REPORT_BUG
            25 -> ModuleName.LOGIN
            27 -> ModuleName.ORDER_LIST
            28 -> ModuleName.USER_RATINGS
            29 -> ModuleName.EXTERNAL_BROWSER
            31 -> ModuleName.TECHNICAL_ASSISTANCE
            32, 42 -> ModuleName.USER_POINTS_PROGRAM
            37 -> ModuleName.FREQUENTLY_ASKED_QUESTIONS
            38 -> ModuleName.INCIDENT
            40 -> ModuleName.SAC
            41 -> ModuleName.ALBUM_EVENT
            43 -> ModuleName.PUSH_LIST
            44 -> ModuleName.ALBUM_LOOK_BOOK
            45 -> ModuleName.ALBUM_BROWSER
            46 -> ModuleName.HOME
            47 -> ModuleName.ZEN_DESK_CHAT
            48 -> ModuleName.ZEN_DESK_SUPPORT
            49 -> ModuleName.QR_CODE_SCANNER
            50 -> ModuleName.SUBSCRIPTION
            51 -> ModuleName.REMINDERS
            52 -> ModuleName.LIVE_STREAM
            53 -> ModuleName.INTERNAL_BROWSER
            54 -> ModuleName.POMPEIA_BLOG
            55 -> ModuleName.POMPEIA_CARD
            56 -> ModuleName.AUGMENTED_REALITY
            58 -> ModuleName.CLUB
            60 -> ModuleName.BRANDS_PAGE
            61 -> ModuleName.BRANDS_LIST
            1001 -> ModuleName.SPLASH_SCREEN
            1002 -> ModuleName.LOGIN
            1003 -> ModuleName.EDIT_CLIENT_PASSWORD
            1004 -> ModuleName.EDIT_CLIENT
            else -> null
        }

        if (type != null) {
            // The click is reported under the enum name whenever the redirect has a title and the
            // module is not a search, whether or not RedirectController returns an interface.
            if (!redirect.title.isNullOrEmpty() && type != ModuleName.SEARCH_RESULT && type != ModuleName.SEARCH) {
                ExternalApis.clickMenuItem(type.name)
            }
            return RedirectController.getRedirect(type)
        }

        return null

    }

    private fun doAppRate(context: Context): Boolean {
        // The market: scheme opens the store app. If no activity handles it, the web store page
        // for the same package is opened instead, and true is returned after either start.
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
        }

        return true
    }


    private fun startNotificationSettingsActivity(context: Context): Boolean {
        context.startActivity(createNotificationSettingsIntent(context))
        return true
    }

    fun createNotificationSettingsIntent(context: Context): Intent {
        return Intent().apply {
            // On API 21 and above this targets the per-app notification settings screen, putting
            // the package under both the app_package and android.provider.extra.APP_PACKAGE keys
            // plus the app uid. Older versions open the app details screen through a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android 5.0 +
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
                putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            } else {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                addCategory(Intent.CATEGORY_DEFAULT)
                data = Uri.parse("package:" + context.packageName)
            }
        }
    }
}
