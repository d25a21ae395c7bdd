/*
 * Reads the accessTerms JSON from StoreConfig and parses it into AppTermInfo. On init it pushes
 * the html field to the view, and on acceptance it saves the version field before the view reloads
 * the app.
 */
package br.com.mibevel.splash.terms.presentation

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.model.AppTermInfo
import com.google.gson.Gson

class AccessTermsPresenter(private val view: AccessTermsContract.View)
    : AccessTermsContract.Presenter {

    override fun init() {
        implementOptInText()
    }

    /**
     * A loading dialog is shown first. On false it is closed right away and nothing is saved.
     */
    override fun setAccessTerms(accept: Boolean) {
        view.showLoadingDialog()
        if (!accept) {
            view.dismissLoadingDialog()
            return
        }

        // Null when no accessTerms JSON is configured, which leads to the fallback below.
        val appInfo = StoreConfig.getJson(ConfigurationEnum.accessTerms)?.let {
            Gson().fromJson(it, AppTermInfo::class.java)
        }

        // Falls back to the initial terms version when none is configured
        AccessTermsManager.saveAccessTermsSavedVersion(
            appInfo?.version ?: "1.0.0"
        )

        // The reload happens only after the version has been stored.
        view.reloadApp()
    }

    override fun implementOptInText() {
        val opt = StoreConfig.getJson(ConfigurationEnum.accessTerms)?.let {
            Gson().fromJson(it, AppTermInfo::class.java)
        }?.html
        // A missing or empty html leaves the WebView blank, with no error shown.
        if (opt != null && opt.isNotEmpty()) {
            view.setOptInText(opt)
        }
    }

}
