/*
 * Tests the splash that MainActivity starts: loading config, theme and font and then moving on,
 * showing a try-again placeholder when the backend cannot be reached, stopping at an update notice
 * when a higher version is required, and opening AccessTermsActivity when newer terms are
 * configured. setUp resets InitializedScreen's static appOpen flag so that each launch runs the
 * full load. The outcome is read from whether the splash is finishing and from the texts inside
 * whichever error placeholder is visible.
 */
package br.com.mibevel.splash

import android.view.View
import android.widget.TextView
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.store.MainActivity
import br.com.mibevel.testing.AppTest
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // The splash skips loading once the process has opened the app.
        InitializedScreen::class.java.getDeclaredField("appOpen").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * Returns the first of the two error placeholders that is visible, or null while neither
     * shows, so tests can wait on either one.
     */
    private fun placeholderShown(activity: InitializedScreen): View? =
            listOf(R.id.splash_screen_error_placeholder, R.id.splash_screen_error_redirect_placeholder)
                    .map { activity.findViewById<View>(it) }.firstOrNull { it?.visibility == View.VISIBLE }

    /**
     * Collects the text of every TextView under view, depth first, so checks do not depend on how
     * the placeholder is laid out.
     */
    private fun texts(view: View): List<String> =
            if (view is TextView) listOf(view.text.toString())
            else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else emptyList()

    @Test
    fun launchLoadsConfigThemeAndFontThenRoutesOn() {
        val splash = AppTest.launch(MainActivity::class.java).get()
        // The splash finishes once it has routed on, so finishing marks the end of loading.
        AppTest.waitUntil { splash.isFinishing }

        val paths = backend.requests().map { it.path() }
        // containsAll ignores the order of requests and any extra ones.
        assertTrue(paths.containsAll(listOf("/storepreference/config", "/storepreference/theme", "/fonts/app-font.ttf")))
        assertNotNull(StoreConfig.getNavigationMenu())
        // The font was downloaded and saved with content.
        assertTrue(Methods.getMibevelFontFile(splash).length() > 0)
    }

    @Test
    fun unreachableBackendShowsTryAgainThenContinues() {
        // With the backend stopped, the splash's requests fail.
        backend.stop()
        val splash = AppTest.launch(MainActivity::class.java).get()
        AppTest.waitUntil { placeholderShown(splash) != null }
        val placeholder = placeholderShown(splash)!!
        assertTrue(texts(placeholder).contains(splash.getString(R.string.try_again)))
        // Not finishing means the splash waits for the user instead of routing on.
        assertFalse(splash.isFinishing)

        // The backend is started again before the click, so the retry can reach it.
        StoreBackend.start()
        clickTryAgain(placeholder, splash.getString(R.string.try_again))
        AppTest.waitUntil { splash.isFinishing }
    }

    /**
     * Searches depth first for a TextView with this exact text and clicks the first one found;
     * returns false if none matches.
     */
    private fun clickTryAgain(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) return view.performClick()
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) if (clickTryAgain(view.getChildAt(i), text)) return true
        return false
    }

    @Test
    fun requiredVersionAboveTheAppsShowsUpdate() {
        // A required version far above any installed build makes the splash show the update
        // placeholder instead of routing on.
        backend.config("applicationRequiredVersion", JsonObject().apply {
            addProperty("version", "99.0.0"); addProperty("title", "Time to update"); addProperty("message", "Get the new version")
        }.toString())
        val splash = AppTest.launch(MainActivity::class.java).get()
        AppTest.waitUntil { placeholderShown(splash) != null }
        assertTrue(texts(placeholderShown(splash)!!).containsAll(listOf("Time to update", splash.getString(R.string.label_app_upgrade_button_title))))
        assertFalse(splash.isFinishing)
    }

    @Test
    fun newerAccessTermsOpenTermsAndAcceptingStartsAgainPastThem() {
        // Terms with a version and an HTML body; the splash finishes by opening
        // AccessTermsActivity.
        backend.config("accessTerms", JsonObject().apply {
            addProperty("TermVersion", "2.0"); addProperty("HtmlString", "<p>Our terms</p>")
        }.toString())
        val splash = AppTest.launch(MainActivity::class.java).get()
        AppTest.waitUntil { splash.isFinishing }
        val terms = AppTest.next(splash, AccessTermsActivity::class.java)

        terms.findViewById<View>(R.id.btn_confirm_access_terms).performClick()
        // Accepting starts InitializedScreen again rather than just closing the terms screen.
        val restart = shadowOf(terms).nextStartedActivity
        assertEquals(InitializedScreen::class.java.name, restart.component?.className)

        // The restart intent is launched by hand; this second pass must not open the terms again.
        val again = org.robolectric.Robolectric.buildActivity(InitializedScreen::class.java, restart).setup().get()
        AppTest.waitUntil { again.isFinishing }
        assertTrue(shadowOf(again).nextStartedActivity?.component?.className != AccessTermsActivity::class.java.name)
    }

    @Test
    fun accessTermsWithoutTextStillOpen() {
        // Terms with a version but no HtmlString still open the terms screen, which stays open.
        backend.config("accessTerms", JsonObject().apply { addProperty("TermVersion", "2.0") }.toString())
        val splash = AppTest.launch(MainActivity::class.java).get()
        AppTest.waitUntil { splash.isFinishing }
        assertFalse(AppTest.next(splash, AccessTermsActivity::class.java).isFinishing)
    }
}
