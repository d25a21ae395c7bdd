/*
 * Drives client sign-up through the real screens under Robolectric, against a StoreBackend that
 * setUp configures and each test then inspects. The native path runs from login to the
 * registration form to PIN confirmation. Each screen is started by the one before it and picked up
 * with AppTest.next or nextWhenStarted. Results are then handed back with returnResult in reverse
 * order, until the login finishes with the client logged in. Other tests check that bad input
 * never reaches /client/new, that a wrong PIN leaves the account unvalidated, and that the
 * external registration page returns to login exactly once when the store's auth cookie appears.
 */
package br.com.mibevel.client

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.LoginExternalActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.RegisterClientActivity
import br.com.mibevel.client.ClientTesting.click
import br.com.mibevel.client.ClientTesting.client
import br.com.mibevel.client.ClientTesting.nextWhenStarted
import br.com.mibevel.client.ClientTesting.paths
import br.com.mibevel.client.ClientTesting.pin
import br.com.mibevel.client.ClientTesting.returnResult
import br.com.mibevel.client.ClientTesting.setText
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /**
     * Assigned in setUp before every test; tests add further config to it before opening any
     * screen.
     */
    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // the store asks for the CPF and confirms new accounts by PIN
        backend.config("hasDocument", true)
        backend.config("hasPinConfirmation", true)
    }

    /** The login screen, opened as redirect 1002 opens it. */
    private fun openLogin(): LoginActivity {
        AppStart.loadStore()
        // A bare Activity only serves as the context the redirect starts from; AppTest.next then
        // builds the LoginActivity that the redirect started.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RedirectEvaluator.evaluate(host, Redirect(1002))
        return AppTest.next(host, LoginActivity::class.java)
    }

    /**
     * Fills every field with fixed values except the e-mail and the document, which each test
     * varies; the birth date is typed as eight bare digits, day first.
     */
    private fun fillForm(register: RegisterClientActivity, email: String, document: String) {
        setText(register, R.id.name, "Dora")
        setText(register, R.id.surname, "Lima")
        setText(register, R.id.document, document)
        setText(register, R.id.email, email)
        setText(register, R.id.birthdate, "20051990")
        setText(register, R.id.phone, "11987654321")
    }

    @Test
    fun createAnAccountAndConfirmItByPin() {
        val login = openLogin()
        click(login, R.id.create_account)
        val register = AppTest.next(login, RegisterClientActivity::class.java)
        fillForm(register, "dora@example.com", "52998224725")
        click(register, R.id.save_changes_button)

        // Saving sends the form asynchronously, so the test waits until the registration screen
        // actually starts the confirmation screen instead of reading it at once.
        val confirm = nextWhenStarted(register, ConfirmClientActivity::class.java)
        // The backend already holds the new client right after saving, found by e-mail, with the
        // document exactly as typed.
        val created = client(backend, "dora@example.com")
        assertEquals("52998224725", created["Document"].asString)
        // The form reformats the typed 20051990 into 20/05/1990, so the field no longer holds the
        // raw digits.
        assertEquals("20/05/1990", register.findViewById<EditText>(R.id.birthdate).text.toString())
        // Saving alone creates the account unvalidated; only the PIN step validates it.
        assertFalse(created["Validated"].asBoolean)
        // Uses the PIN the backend issued for this e-mail, so this confirmation is expected to
        // succeed.
        setText(confirm, R.id.pin_code, pin(backend, "dora@example.com"))
        setText(confirm, R.id.new_password, "dora123")
        setText(confirm, R.id.confirm_new_password, "dora123")
        click(confirm, R.id.create_account_button)
        // The confirmation screen finishes only after the backend answers, hence the wait.
        AppTest.waitUntil { confirm.isFinishing }

        // the confirmed client goes back through the registration to the login, which logs it in
        returnResult(register, confirm)
        assertTrue(register.isFinishing)
        // The registration's result reaches the login, which logs the client in and finishes
        // asynchronously.
        returnResult(login, register)
        AppTest.waitUntil { login.isFinishing }
        // The backend now records the client as validated and stores the chosen password, and the
        // token the app keeps for the client is the one the backend issued.
        assertTrue(client(backend, "dora@example.com")["Validated"].asBoolean)
        assertEquals("dora123", client(backend, "dora@example.com")["Password"].asString)
        assertEquals(client(backend, "dora@example.com")["Token"].asString, ClientUtils.get()!!.getToken())
    }

    @Test
    fun invalidDocumentOrEmailIsFlaggedBeforeSending() {
        val login = openLogin()
        click(login, R.id.create_account)
        val register = AppTest.next(login, RegisterClientActivity::class.java)

        // Both values are expected to be rejected: the e-mail has no dot after the @, and the
        // document differs from the accepted one only in its last two digits.
        fillForm(register, "dora@example", "52998224700")
        click(register, R.id.save_changes_button)
        assertNotNull(register.findViewById<EditText>(R.id.document).error)
        assertNotNull(register.findViewById<EditText>(R.id.email).error)
        // A correctly filled field carries no error, so errors are set per field and not on the
        // whole form.
        assertNull(register.findViewById<EditText>(R.id.name).error)
        // No request reached /client/new, so the checks run before anything is sent.
        assertFalse(paths(backend).contains("/client/new"))
    }

    @Test
    fun aStoreWithAnOptionalDocumentRegistersAClientWithoutOne() {
        // With the document optional, an empty document field no longer blocks saving on its own.
        backend.config("disableMandatoryDocument", true)
        val login = openLogin()
        click(login, R.id.create_account)
        val register = AppTest.next(login, RegisterClientActivity::class.java)

        // the empty document does not hide a wrong e-mail
        fillForm(register, "dora@example", "")
        click(register, R.id.save_changes_button)
        // Lets pending work run, so the missing /client/new below is not just a request still in
        // flight.
        AppTest.settle()
        assertFalse(paths(backend).contains("/client/new"))

        // Correcting only the e-mail is enough for the save to go through while the document stays
        // empty.
        setText(register, R.id.email, "dora@example.com")
        click(register, R.id.save_changes_button)
        nextWhenStarted(register, ConfirmClientActivity::class.java)
        assertFalse(client(backend, "dora@example.com")["Validated"].asBoolean)
    }

    @Test
    fun aWrongPinDoesNotConfirmTheAccount() {
        val login = openLogin()
        click(login, R.id.create_account)
        val register = AppTest.next(login, RegisterClientActivity::class.java)
        fillForm(register, "dora@example.com", "52998224725")
        click(register, R.id.save_changes_button)
        val confirm = nextWhenStarted(register, ConfirmClientActivity::class.java)

        // Picks a six-digit code that cannot equal the issued PIN: if the PIN is 000000 it uses
        // 111111, otherwise 000000.
        val wrong = if (pin(backend, "dora@example.com") == "000000") "111111" else "000000"
        setText(confirm, R.id.pin_code, wrong)
        setText(confirm, R.id.new_password, "dora123")
        setText(confirm, R.id.confirm_new_password, "dora123")
        click(confirm, R.id.create_account_button)
        // The toast follows the backend's answer to /auth/ValidateClient, so the test waits for
        // both before checking the message.
        AppTest.waitUntil { paths(backend).contains("/auth/ValidateClient") && ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Código inválido.", ShadowToast.getTextOfLatestToast())
        // The confirmation screen stays open for another attempt.
        assertFalse(confirm.isFinishing)
        assertFalse(client(backend, "dora@example.com")["Validated"].asBoolean)
    }

    @Test
    fun externalRegistrationOpensTheStoresPageAndItsCookieReturnsToLogin() {
        // The external registration settings are stored as one JSON string holding the page URL,
        // the name of the cookie that marks success, and the button's label.
        backend.config("externalRegisterLogin", JsonObject().apply {
            addProperty("ExternalURL", "https://cadastro.store.example/novo")
            addProperty("AuthCookieName", "store_auth")
            addProperty("ButtonLabel", "Cadastre-se no site")
        }.toString())
        val login = openLogin()
        // ButtonLabel replaces the create-account button's text on the login screen.
        assertEquals("Cadastre-se no site", login.findViewById<TextView>(R.id.create_account).text.toString())
        click(login, R.id.create_account)
        // With external registration configured, the same button opens the in-app browser instead
        // of the native form.
        val external = AppTest.next(login, LoginExternalActivity::class.java)

        val web = external.findViewById<WebView>(R.id.in_app_browser_web_view)
        // The web view loads ExternalURL exactly as configured.
        assertEquals("https://cadastro.store.example/novo", shadowOf(web).lastLoadedUrl)
        // the page signs the client up and sets the store's cookie, then finishes loading
        CookieManager.getInstance().setCookie("https://cadastro.store.example/ok", "store_auth=abc")
        // The page-finished callback is called directly on the web view's client, which then finds
        // the store_auth cookie set for that URL.
        shadowOf(web).webViewClient.onPageFinished(web, "https://cadastro.store.example/ok")

        // The browser screen starts LoginActivity with HAS_EXTERNAL_REGISTER set, instead of
        // returning a result.
        val back = shadowOf(external).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        assertTrue(back.getBooleanExtra(LoginActivity.HAS_EXTERNAL_REGISTER, false))
    }

    @Test
    fun theStoresPageReturnsToLoginOnceAndClosesThoughMorePagesFinish() {
        backend.config("externalRegisterLogin", JsonObject().apply {
            addProperty("ExternalURL", "https://cadastro.store.example/novo")
            // No ButtonLabel here; only the URL and the cookie name matter to this test.
            addProperty("AuthCookieName", "store_auth")
        }.toString())
        val login = openLogin()
        click(login, R.id.create_account)
        val external = AppTest.next(login, LoginExternalActivity::class.java)
        val web = external.findViewById<WebView>(R.id.in_app_browser_web_view)
        CookieManager.getInstance().setCookie("https://cadastro.store.example/ok", "store_auth=abc")
        // the page that sets the cookie redirects once more
        shadowOf(web).webViewClient.onPageFinished(web, "https://cadastro.store.example/ok")
        // A second finish of a page that still carries the cookie must not start the login again.
        shadowOf(web).webViewClient.onPageFinished(web, "https://cadastro.store.example/ok")

        // generateSequence pops started activities until none is left, so a count of 1 means one
        // login start for the two page finishes.
        assertEquals(1, generateSequence { shadowOf(external).nextStartedActivity }.count())
        assertTrue(external.isFinishing)
    }
}
