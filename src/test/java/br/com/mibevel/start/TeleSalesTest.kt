/*
 * Checks the telesales start flow under Robolectric, with the backend's config turning on the
 * telesales login. A launch leads to TeleSalesLogin, where a correct login sends the agent's email
 * as a header on the next /cart/get. The seller screen then sends the seller's utm the same way
 * and stores the credentials JSON in shared preferences. Home shows the seller and its change
 * button reopens the seller screen. Wrong input leaves a toast, keeps the screen open and keeps
 * the earlier credentials; StartApp.forget around each test clears the in-memory copy.
 */
package br.com.mibevel.start

import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.TeleSalesLogin
import br.com.mibevel.base.TeleSalesSellerSelect
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class TeleSalesTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // forget clears MibevelServiceConfig.teleSalesCredentials in memory. The backend flag then
        // makes the start route open the login screen.
        StartApp.forget()
        backend.config("shouldShowTeleSalesLogin", true)
    }

    @After
    fun tearDown() = StartApp.forget()

    /**
     * Fills both fields and clicks. The outcome arrives asynchronously, so callers wait for the
     * activity to finish or for a toast.
     */
    private fun logIn(login: TeleSalesLogin, email: String, password: String) {
        login.findViewById<EditText>(R.id.telesales_login_email).setText(email)
        login.findViewById<EditText>(R.id.telesales_login_password).setText(password)
        login.findViewById<View>(R.id.telesales_login_button).performClick()
    }

    private fun pick(select: TeleSalesSellerSelect, utm: String) {
        select.findViewById<EditText>(R.id.telesales_seller_utm).setText(utm)
        select.findViewById<View>(R.id.telesales_seller_select_button).performClick()
    }

    /**
     * Reads the persisted credentials JSON from shared preferences; it is null while nothing has
     * been saved, because the default passed is null.
     */
    private val stored: String?
        get() = MibevelConfig.getInstance().getSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, null)

    @Test
    fun theAgentLogsInPicksTheSellerAndHomeChangesIt() {
        val login = AppTest.next(AppStart.launch(), TeleSalesLogin::class.java)
        logIn(login, "atendente@televendas.example", "tele123")
        // Finishing is the sign of success. The last /cart/get after it must carry the email
        // header, so the login takes effect on cart requests at once.
        AppTest.waitUntil { login.isFinishing }
        val cartFetch = backend.requests().last { it.path() == "/cart/get" }
        assertEquals("atendente@televendas.example", cartFetch.headers().getFirst("mibevel-telesale-email"))

        val select = AppTest.next(login, TeleSalesSellerSelect::class.java)
        pick(select, "vendedor-ana")
        AppTest.waitUntil { select.isFinishing }
        assertEquals("vendedor-ana", backend.requests().last { it.path() == "/cart/get" }.headers().getFirst("mibevel-utm-source"))
        // The stored JSON uses the capitalized key Utm, the same shape the third test writes by
        // hand.
        assertTrue(stored!!.contains("\"Utm\":\"vendedor-ana\""))

        val home = AppTest.next(select, HomeActivity::class.java)
        // The header text is the formatted string resource filled with the seller's utm, so a
        // change to that resource does not break the check.
        assertEquals(home.getString(R.string.greeting_navigation_header_telesales, "vendedor-ana"),
                home.findViewById<TextView>(R.id.seller_changer_name).text.toString())
        home.findViewById<View>(R.id.change_btn).performClick()
        assertEquals(TeleSalesSellerSelect::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun aWrongPasswordIsRefusedAndNotKept() {
        val login = AppTest.next(AppStart.launch(), TeleSalesLogin::class.java)
        logIn(login, "atendente@televendas.example", "errada")
        // Success finishes the screen and failure shows a toast, so this wait covers both. The
        // asserts then check that neither memory nor preferences kept the login.
        AppTest.waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("E-mail ou senha do atendente incorretos.", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertEquals(null, MibevelServiceConfig.teleSalesCredentials)
        assertEquals(null, stored)
    }

    @Test
    fun anUnknownSellerKeepsThePreviousOne() {
        MibevelServiceConfig.teleSalesCredentials = null
        // The in-memory copy is cleared first, so the start must read these credentials from
        // preferences. apply() writes to disk asynchronously, but the in-memory preferences
        // already hold the value.
        MibevelConfig.getInstance().getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS,
                        """{"Email":"atendente@televendas.example","Password":"tele123","Utm":"vendedor-ana"}""").apply()
        // a complete login goes straight home, where the bar changes the seller
        val home = AppTest.next(AppStart.launch(), HomeActivity::class.java)
        home.findViewById<View>(R.id.change_btn).performClick()
        val select = AppTest.next(home, TeleSalesSellerSelect::class.java)

        // The seller select screen stays open, and the utm in memory still names the earlier
        // seller after the refusal.
        pick(select, "vendedor-zeca")
        AppTest.waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Vendedor vendedor-zeca não encontrado.", ShadowToast.getTextOfLatestToast())
        assertFalse(select.isFinishing)
        assertEquals("vendedor-ana", MibevelServiceConfig.teleSalesCredentials?.utm)
    }
}
