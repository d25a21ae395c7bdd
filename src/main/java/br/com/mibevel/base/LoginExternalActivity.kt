/*
 * Opens an external registration and login page in a WebView and hands off to LoginActivity once a
 * configured auth cookie appears. The URL and cookie name come from the externalRegisterLogin map
 * in StoreConfig. WebView storage, cookies and cache are cleared before loading. After each
 * finished page, the cookie string for that URL is checked. A match starts LoginActivity with
 * HAS_EXTERNAL_REGISTER and closes this screen, while load errors show a toast and a short error
 * page.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity

class LoginExternalActivity : MibevelBaseActivity() {
    /**
     * Lazy so the lookup runs on first use, after setContentView; the first access is the
     * clearCache call below.
     */
    private val in_app_browser_web_view by lazy { findViewById<WebView>(R.id.in_app_browser_web_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_external_login)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_external_login_title)
        showLoadingDialog()

        // A null result takes the else branch; a stored value that is not a Map fails this cast
        // with an exception.
        val config: Map<String, Any>? = StoreConfig.getObjectAny(ConfigurationEnum.externalRegisterLogin) as Map<String, Any>?

        if (config != null) {
            // A missing key gives null; a value that is not a String fails the cast.
            val url = config["ExternalURL"] as String?
            val authCookieName = config["AuthCookieName"] as String?

            // Clean WebView data
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().removeAllCookies(null)
            // removeAllCookies runs asynchronously; flush writes the cookie store's current state
            // to storage.
            CookieManager.getInstance().flush()

            in_app_browser_web_view.clearCache(true)
            in_app_browser_web_view.clearFormData()
            in_app_browser_web_view.clearHistory()
            in_app_browser_web_view.clearSslPreferences()

            in_app_browser_web_view.setWebChromeClient(WebChromeClient())

            in_app_browser_web_view.settings.loadWithOverviewMode = true
            in_app_browser_web_view.settings.useWideViewPort = true
            in_app_browser_web_view.settings.builtInZoomControls = true
            in_app_browser_web_view.settings.allowFileAccess = true
            in_app_browser_web_view.settings.domStorageEnabled = true
            in_app_browser_web_view.settings.builtInZoomControls = false
            in_app_browser_web_view.settings.setSupportZoom(false)
            in_app_browser_web_view.settings.pluginState = WebSettings.PluginState.ON
            in_app_browser_web_view.settings.javaScriptEnabled = true
            in_app_browser_web_view.settings.javaScriptCanOpenWindowsAutomatically = true
            in_app_browser_web_view.settings.setSupportMultipleWindows(true)
            in_app_browser_web_view.isVerticalScrollBarEnabled = false
            in_app_browser_web_view.isHorizontalScrollBarEnabled = false
            in_app_browser_web_view.webViewClient = object : WebViewClient() {

                // Runs for every page that finishes loading, including each redirect step, so the
                // cookie check below repeats on each page until the screen hands off and finishes.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Hides the loading dialog shown in onCreate once any page finishes, whether
                    // or not the cookie is found.
                    dismissLoadingDialog()
                    val cookies: String? = CookieManager.getInstance().getCookie(url)

                    Log.d("WebView Cookies Ext.Url", "WebView Cookies register in Log")

                    if (url != null)
                        Log.d("URL Ext.Url", url)

                    // The isFinishing guard stops a second LoginActivity from starting if another
                    // page finishes after finish(). The match is a substring test on the whole
                    // cookie string, so any cookie text containing the name counts.
                    if (!isFinishing && !authCookieName.isNullOrEmpty() && cookies?.contains(authCookieName) == true) {
                        val intent = Intent(this@LoginExternalActivity.context, LoginActivity::class.java)
                        intent.putExtra("HAS_EXTERNAL_REGISTER", true)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    if (description != null)
                        Log.d("Ext.Url Error", description)

                    Toast.makeText(context, description, Toast.LENGTH_SHORT).show()
                    // Replaces the failed page with a minimal inline error page after the toast.
                    this@LoginExternalActivity.in_app_browser_web_view.loadData("<html><body><strong>Error</body></html>", "text/html", "utf-8")
                }
            }

            // With no ExternalURL, nothing is loaded, so onPageFinished never runs and the handoff
            // cannot happen.
            if (url != null) {
                in_app_browser_web_view.loadUrl(url)
            }
        } else {
            // No configuration: the dialog is closed and a toast is shown, but the screen stays
            // open with an empty WebView.
            dismissLoadingDialog()
            Toast.makeText(context, getString(R.string.gone_wrong), Toast.LENGTH_SHORT).show()
        }


    }
}
