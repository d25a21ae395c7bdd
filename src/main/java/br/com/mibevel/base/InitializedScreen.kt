/*
 * Splash activity that prepares the app before routing. On create it installs a crash handler and
 * shows the splash layout. It then initialises theme, push and session key, clears the cart on
 * first run, and starts three essential requests: store preference, theme and font file. Each
 * callback bumps a shared counter, and when it reaches totalEssentials, onCompleteDownload either
 * shows an error placeholder whose retry reruns init, or applies the cached config and theme and
 * calls initializeApp. That step may stop at a required-update placeholder or at access terms;
 * otherwise it sets the process-wide appOpen flag and hands off to FastInitializedScreen.openApp.
 */
package br.com.mibevel.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import br.com.mibevel.base.push.OneSignal
import br.com.mibevel.base.utils.ExceptionHandler
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.configurationpresenter.ConfigurationCallback
import br.com.mibevel.configurationpresenter.ConfigurationService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CustomMenu
import br.com.mibevel.provider.model.CustomMenuItem
import br.com.mibevel.provider.model.CustomMenuSection
import br.com.mibevel.provider.model.DTOMibevelVersion
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.provider.model.Version
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.getApplicationVersion
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.gson.Gson

import java.io.File

open class InitializedScreen : MibevelBaseActivity() {

    /**
     * Error code from the store-preference request, where 0 means no error; only a later config
     * success resets it, and showLoadingError uses it to choose a placeholder.
     */
    private var essentialConfigLoad: Int = 0
    /**
     * Number of essential requests that have reported back, counting success and failure alike;
     * loadEssentials resets it on every attempt.
     */
    private var loadedEssentials: Int = 0
    private var loadingContainer: View? = null

    protected var errorLoadingPlaceHolder: MibevelPlaceHolder? = null
    protected var redirectToClienteWebSite : MibevelPlaceHolder? = null
    /**
     * Subclasses set this to keep the splash alive after openApp instead of finishing it.
     */
    protected var preventFinishOnStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new handler is installed on each onCreate and replaces whatever default handler was
        // set before.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(this@InitializedScreen.applicationContext))
        this.init()
    }

    /**
     * Also the retry target of the error buttons, so a retry re-inflates the layout, which hides
     * any shown placeholder, and reruns every setup step.
     */
    private fun init() {
        // The layout has to be set first, because the views found here are what the error and
        // update placeholders later show.
        changeImageToLayout()
        postCreate()
    }

    private fun postCreate() {
        StoreTheme.init(this)
        OneSignal.init(this)
        configureSessionKey()
        clearCartOnFirstStartUp()
        loadEssentials()
    }

    private fun changeImageToLayout() {
        setContentView(R.layout.activity_splash_screen)

        loadingContainer = findViewById(R.id.splash_loading_container)
        errorLoadingPlaceHolder = findViewById(R.id.splash_screen_error_placeholder)
        errorLoadingPlaceHolder?.button?.setCustomColor(
            ContextCompat.getColor(context, R.color.splash_button_color)
        )

        redirectToClienteWebSite = findViewById(R.id.splash_screen_error_redirect_placeholder)
    }

    private fun openAccessTerms(){
        val originalIntent = intent
        val accessTermsIntent = Intent(this, AccessTermsActivity::class.java)
        // Extras, data and the IsFromActionView flag are forwarded only for deep-link intents that
        // carry data; a plain launch opens the terms with an empty intent.
        if (originalIntent.data != null) {
            accessTermsIntent.putExtras(originalIntent)
            accessTermsIntent.data = originalIntent.data

            if (originalIntent.action == Intent.ACTION_VIEW)
                accessTermsIntent.putExtra("IsFromActionView", true)
        }
        startActivity(accessTermsIntent)
    }

    /**
     * Example: a failed theme leaves essentialConfigLoad at 0, which is not -2, so the placeholder
     * with the website footer appears; both variants retry through init.
     */
    protected open fun showLoadingError(failEssentialsConfig: Int) {
        loadingContainer?.gone()

        // Error code -2 only offers a retry; any other code also links to the client's website
        if (failEssentialsConfig != -2) {
            redirectToClienteWebSite?.apply {
                visible()
                setTitle(R.string.this_was_unexpected_redirect)
                setSubtitle(R.string.error_loading_app_on_initialized_redirect)
                setButtonText(R.string.try_again)
                setFooterText(R.string.error_loading_app_on_initialized_redirect_footer)
                setButtonOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@InitializedScreen.init()
                    }
                })
                setFooterTextClickListener (object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        redirectToClientWebSite()
                    }
                })
            }
        } else {
            errorLoadingPlaceHolder?.apply {
                visible()
                setTitle(R.string.this_was_unexpected)
                setSubtitle(R.string.error_loading_app_on_initialized)
                setButtonText(R.string.try_again)

                setButtonOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@InitializedScreen.init()
                    }
                })
            }
        }
    }

    private fun configureSessionKey() {
        // The session key is created only when none is stored, but it is published to
        // MibevelServiceConfig on every start.
        if (TextUtils.isEmpty(Methods.getSessionKey(context))) {
            Methods.setSessionKey(context)
        }

        MibevelServiceConfig.sessionKey = Methods.getSessionKey(context)
    }

    private fun clearCartOnFirstStartUp() {
        val sharedPreferences = MibevelConfig.getInstance().getSharedPreferences(this)

        // A missing key reads as true, so the cart is cleared on the first launch only; the false
        // flag is then saved with apply, which writes asynchronously.
        if (sharedPreferences.getBoolean(FIRST_OPEN, true)) {
            val editor = sharedPreferences.edit()
            CartRepository.getInstance().clearCart()
            editor.putBoolean(FIRST_OPEN, false)
            editor.apply()
        }
    }

    private fun loadEssentials() {
        // Resetting before the appOpen check means each retry counts its three callbacks from
        // zero.
        loadedEssentials = 0

        // appOpen lives in the companion object, so it survives this activity; a later splash in
        // the same process skips all downloads.
        if (appOpen){
            initializeApp()
            return
        }

        val cache = Cache()
        ConfigurationService.getInstance(context).getStorePreference(
                object : ConfigurationCallback.StorePreferenceReturn {
                    override fun returnSuccess(result: StorePreference) {
                        // Success clears an error code left by an earlier failed attempt, so a
                        // retry that succeeds is not reported as failed.
                        essentialConfigLoad = 0
                        cache.saveStorePreference(result)
                        StoreConfig.updateConfig(result)
                        // Menu icon downloads are not among the counted essentials; only the
                        // preference callback itself advances the counter.
                        downloadMenuIcons(StoreConfig.getNavigationMenu(result.configuration))
                        onDownloadSuccess(DownloadType.CONFIG)
                    }

                    override fun returnError(error: MibevelError) {
                        essentialConfigLoad = error.code
                        onDownloadFailed(DownloadType.CONFIG)
                    }
                })

        ConfigurationService.getInstance(context)
                .getMibevelTheme(object : ConfigurationCallback.MibevelThemeReturn {
                    override fun returnSuccess(result: MibevelTheme) {
                        cache.saveTheme(result)
                        onDownloadSuccess(DownloadType.THEME)
                    }

                    // A theme failure leaves essentialConfigLoad untouched; the error surfaces
                    // later because no theme is found in the cache.
                    override fun returnError(error: MibevelError) = onDownloadFailed(DownloadType.THEME)
                })

        val font = Methods.getMibevelFontFile(context)

        // The font folder is created only when both the file and the folder are missing; if
        // creation fails it is only logged and the download is still attempted.
        if (!font.exists() && !Methods.getMibevelFontPath(context).exists() &&
                !Methods.getMibevelFontPath(context).mkdir()) {
            Log.wtf(javaClass.simpleName,
                    "Unable to create path \"" + Methods.getMibevelFontPath(context) + "\"")
        }

        ServiceFile.get(MIBEVEL_FONT_URL, font, object : ServiceFile.Callback {
            // Font success is judged again in onCompleteDownload by checking that the file exists,
            // not by this callback.
            override fun onSuccess(file: File) = onDownloadSuccess(DownloadType.FONT)
            override fun onError(error: MibevelError) = onDownloadFailed(DownloadType.FONT)
        })
    }

    private fun downloadMenuIcons(menu: CustomMenu?) {
        if (menu != null) {
            for (section: CustomMenuSection? in menu.sections) {
                // The !! operators make a null section or item in the menu throw instead of being
                // skipped.
                if (section!!.icon != null && !section.icon.isEmpty()) {
                    Methods.downloadImageForCache(MibevelApplication.getInstance(), section.icon)
                }

                for (item: CustomMenuItem? in section.items) {
                    if (item!!.icon != null && !item.icon.isEmpty()) {
                        Methods.downloadImageForCache(MibevelApplication.getInstance(), item.icon)
                    }
                }
            }
        }
    }

    /**
     * Both hooks are open so subclasses can react per type; an override that skips super stops the
     * counter and initialisation never completes.
     */
    protected open fun onDownloadSuccess(type: DownloadType) {
        ++loadedEssentials
        onCompleteDownload()
    }

    protected open fun onDownloadFailed(type: DownloadType) {
        ++loadedEssentials
        onCompleteDownload()
    }

    private fun onCompleteDownload() {
        // Example: after CONFIG and FONT report, the count is 2 and this returns; the THEME
        // callback brings it to 3 and the checks below run.
        if (loadedEssentials != totalEssentials)
            return

        val cache = Cache()
        val storePreference = cache.storePreference
        val theme = cache.theme

        // Any one of these sends the user to an error: a config error code, a missing cached
        // preference or theme, or a missing font file.
        if (essentialConfigLoad != 0 || storePreference == null || theme == null ||
                !Methods.getMibevelFontFile(this).exists()) {
            showLoadingError(essentialConfigLoad)
        } else {
            StoreConfig.updateConfig(storePreference)
            val instance = StoreTheme.getInstance()
            instance.setMibevelTheme(theme)
            initializeApp()
        }
    }

    private fun initializeApp() {
        val versionObject = StoreConfig.getJson(ConfigurationEnum.applicationRequiredVersion)
        val version = if (versionObject != null) Gson().fromJson(versionObject, DTOMibevelVersion::class.java) else null

        // If the configured required version is higher than the installed one, only the update
        // placeholder is shown and appOpen stays false, so the next start downloads again.
        if (version?.version != null && Version.parse(version.version).compareTo(Version.parse(getApplicationVersion())) > 0) {
            showUpdateAppPlaceHolder(version.title, version.message)
        } else if (AccessTermsManager.requiresTerms()) {
            openAccessTerms()
            // The splash is finished after starting the terms screen without setting appOpen.
            finish()
        } else {
            // Set before the hand-off so later launches in this process skip straight to
            // initializeApp.
            appOpen = true

            // ExternalApis is initialised, sends the open-app event, and is disposed, in that
            // order, within this single step.
            ExternalApis.initialize(this)
            ExternalApis.sendOpenApp()
            ExternalApis.dispose(this)

            val intent = intent
            openApp(intent)
            if (!preventFinishOnStart){
                finish()
            }
        }
    }

    /**
     * Hook for subclasses to change the destination; by default it uses the same routing as the
     * trampoline activity.
     */
    protected open fun openApp(intent: Intent) {
        FastInitializedScreen.openApp(this, intent)
    }

    private fun showUpdateAppPlaceHolder(title: String?, message: String?) {
        loadingContainer?.gone()

        errorLoadingPlaceHolder?.apply {
            visible()
            // The default strings appear only when both title and message are null; otherwise each
            // is passed as it is, even if one of them is null.
            val hasMessage = title != null || message != null
            setTitle(if (hasMessage || title != null) title else getString(R.string.label_app_upgrade_required_title))
            setSubtitle(if (hasMessage || message != null) message else getString(R.string.label_app_upgrade_required_message))
            setButtonText(R.string.label_app_upgrade_button_title)

            setButtonOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    RedirectEvaluator.evaluate(this@InitializedScreen.context, Redirect(23))
                }
            })
        }
    }

    private fun redirectToClientWebSite() {
        val appLink = context.getString(R.string.VTEX_WEBSITE)
        // If the website string resource is empty, tapping the footer does nothing.
        if (appLink.isNullOrEmpty())
            return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appLink)))
    }

    /**
     * One value per essential request, matching totalEssentials.
     */
    protected enum class DownloadType {
        CONFIG, THEME, FONT
    }

    companion object {

        private const val FIRST_OPEN = "firstOpen"
        private const val MIBEVEL_FONT_URL = "https://static.store-assets.example/fonts/app-font.ttf"
        /**
         * Same key string as FastInitializedScreen.EXTRA_OPEN_STORE_LOCATION_ID.
         */
        const val OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId"
        /**
         * Must equal the number of requests that loadEssentials starts, or onCompleteDownload
         * never runs its checks.
         */
        private const val totalEssentials = 3
        private var appOpen = false

    }
}
