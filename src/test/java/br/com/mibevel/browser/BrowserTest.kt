/*
 * Checks where redirects and HTML content end up: in the in-app browser or handed to the system. A
 * redirect is built from JSON and evaluated from home, then the WebView of the opened
 * InAppBrowserActivity is inspected through its Robolectric shadow. Link handling is driven by
 * calling the WebViewClient's shouldOverrideUrlLoading directly. Whatever goes to the system is
 * found as an ACTION_VIEW intent among the started activities.
 */
package br.com.mibevel.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Html
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserTest {

    @Before
    fun setUp() {
        // The backend is set up for the app to run, but no test here reads it.
        AppTest.backend()
    }

    /** A redirect as banners and menus carry it. */
    private fun redirect(type: Int, url: String) =
            Gson().fromJson("""{"Type": $type, "ContentUrl": "$url"}""", Redirect::class.java)

    private fun browser(home: Activity): InAppBrowserActivity = AppStart.opened(home, InAppBrowserActivity::class.java)

    private fun web(browser: Activity): WebView = browser.findViewById(R.id.in_app_browser_web_view)

    /** The next screen [from] asked the system to view, past the screens the app itself opens. */
    private fun viewed(from: Activity): Intent? =
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }

    @Test
    fun internalBrowserLoadsTheUrlAndItsWebLinksAndHandsOtherSchemesToTheSystem() {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, redirect(53, "https://127.0.0.1/ajuda/entrega"))
        val browser = browser(home)
        val web = web(browser)
        // The redirect's URL is loaded unchanged.
        assertEquals("https://127.0.0.1/ajuda/entrega", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        client.shouldOverrideUrlLoading(web, "https://127.0.0.1/ajuda/trocas")
        // A web link is loaded in the same WebView.
        assertEquals("https://127.0.0.1/ajuda/trocas", shadowOf(web).lastLoadedUrl)

        // app:// links are the screen's own (nothing here); tel: and the like go to the system
        client.shouldOverrideUrlLoading(web, "app://product?id={1001}")
        assertEquals("https://127.0.0.1/ajuda/trocas", shadowOf(web).lastLoadedUrl)
        assertNull(viewed(browser))
        client.shouldOverrideUrlLoading(web, "tel:08000001234")
        // tel: leaves the app as an ACTION_VIEW intent carrying the number as its data.
        assertEquals(Uri.parse("tel:08000001234"), viewed(browser)?.data)
    }

    @Test
    fun anAddressWithoutSchemeOpensOverHttps() {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, redirect(53, "127.0.0.1/ajuda"))
        assertEquals("https://127.0.0.1/ajuda", shadowOf(web(browser(home))).lastLoadedUrl)
    }

    @Test
    fun backWalksThePageHistoryBeforeLeavingTheBrowser() {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, redirect(53, "https://127.0.0.1/ajuda/entrega"))
        val browser = browser(home)
        val web = web(browser)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://127.0.0.1/ajuda/trocas")

        browser.onBackPressed()
        // The first back press steps back one page in the WebView's history. With no history left,
        // the second press finishes the activity.
        assertEquals("https://127.0.0.1/ajuda/entrega", shadowOf(web).lastLoadedUrl)
        assertFalse(browser.isFinishing)
        browser.onBackPressed()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun htmlWithAnAnchorLinkOpensInTheInternalBrowser() {
        val home = AppStart.home()
        // RedirectController takes the module and the HTML directly, without a Redirect. The
        // markup must be loaded as data verbatim, with the anchor link kept.
        RedirectController.redirect(home, ModuleName.INTERNAL_BROWSER, Html("<a href=\"#topo\">Voltar ao topo</a>"))
        assertEquals("<a href=\"#topo\">Voltar ao topo</a>", shadowOf(web(browser(home))).lastLoadData.data)
    }

    @Test
    fun htmlOpensInTheInternalBrowser() {
        val home = AppStart.home()
        RedirectController.redirect(home, ModuleName.INTERNAL_BROWSER, Html("<p>Política de trocas</p>"))
        // Plain HTML is loaded as data unchanged in the same way.
        assertEquals("<p>Política de trocas</p>", shadowOf(web(browser(home))).lastLoadData.data)
    }

    @Test
    fun externalBrowserHandsTheUrlToTheSystem() {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, redirect(29, "https://127.0.0.1/blog"))
        // The URL reaches the system unchanged as the ACTION_VIEW data.
        assertEquals(Uri.parse("https://127.0.0.1/blog"), viewed(home)?.data)
    }
}
