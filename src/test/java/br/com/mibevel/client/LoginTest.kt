/*
 * Drives the login flows against StoreBackend: e-mail and password, PIN login, PIN confirmation of
 * an unvalidated account, unlocking a blocked account, and a wrong password. Each test opens a
 * screen, fills its fields and clicks. It then polls AppTest.waitUntil until a screen finishes or
 * the backend has recorded a request. Screens started for a result are closed by handing their
 * result back to the login with returnResult. The checks compare the token held by ClientUtils and
 * by the cart with the token the backend stores for that e-mail, and look at the request paths the
 * backend saw.
 */
package br.com.mibevel.client

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.LoginPinActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.client.ClientTesting.click
import br.com.mibevel.client.ClientTesting.client
import br.com.mibevel.client.ClientTesting.nextWhenStarted
import br.com.mibevel.client.ClientTesting.paths
import br.com.mibevel.client.ClientTesting.pin
import br.com.mibevel.client.ClientTesting.returnResult
import br.com.mibevel.client.ClientTesting.setText
import br.com.mibevel.client.presentation.block.BlockedClientActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.base.ClientUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var backend: StoreBackend
    private lateinit var host: Activity

    /**
     * The backend is fetched before loadStore. Tests that change a config flag call loadStore
     * again afterwards. host is a bare Activity from which the login is started.
     */
    @Before
    fun setUp() {
        backend = AppTest.backend()
        AppStart.loadStore()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Opens the login as the drawer's header and redirect 1002 do. */
    private fun openLogin(): LoginActivity {
        RedirectEvaluator.evaluate(host, Redirect(1002))
        return AppTest.next(host, LoginActivity::class.java)
    }

    /**
     * Unlike ClientTesting.click, the click's result isn't checked and nothing waits here, so each
     * caller waits for the outcome it expects.
     */
    private fun LoginActivity.logIn(email: String, password: String) {
        findViewById<EditText>(R.id.username).setText(email)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<TextView>(R.id.user_pass_login).performClick()
    }

    @Test
    fun emailAndPasswordLogInAttachTheClientToTheCartAndRegisterTheDevice() {
        // from the drawer's header on Home, as a client who is not logged in
        val home = AppStart.home()
        click(home, R.id.nav_menu_header_text_area)
        val login = AppStart.opened(home, LoginActivity::class.java)
        login.logIn("ana@example.com", "senha123")
        // A successful login finishes the login screen, and every later assertion relies on having
        // waited for that.
        AppTest.waitUntil { login.isFinishing }

        // The expected token is read from the backend's record for the e-mail, so the test never
        // depends on the token's format.
        val token = client(backend, "ana@example.com")["Token"].asString
        assertEquals(token, ClientUtils.get()!!.getToken())
        assertEquals("Ana", ClientUtils.get()!!.firstName)
        val cart = CartRepository.getInstance().getCart()!!
        assertEquals(token, cart.client!!.getToken())
        assertTrue(cart.isLogged)
        assertTrue(paths(backend).containsAll(listOf("/auth/login", "/cart/client/add")))
        // The device registration can arrive after the login closes, so it is polled. It matches
        // on the body carrying the token, not on the path alone.
        AppTest.waitUntil { backend.requests().any { it.path() == "/client/adddevice" && it.body().contains(token) } }
        // the drawer's header greets the client
        assertEquals(home.getString(R.string.greeting_navigation_header, "Ana"),
                home.findViewById<TextView>(R.id.nav_menu_header_user_name).text.toString())
    }

    private fun assertLoggedIn(email: String) {
        val token = client(backend, email)["Token"].asString
        assertEquals(token, ClientUtils.get()!!.getToken())
        assertEquals(token, CartRepository.getInstance().getCart()!!.client!!.getToken())
    }

    @Test
    fun pinLoginWhenTheStoreOffersIt() {
        // The flag is set before the store is loaded again, so the loaded store offers the PIN
        // button clicked below.
        backend.config("hasPinLogin", true)
        AppStart.loadStore()
        val login = openLogin()
        click(login, R.id.pin_login_button)
        val pinLogin = AppTest.next(login, LoginPinActivity::class.java)

        setText(pinLogin, R.id.login_pin_email, "ana@example.com")
        click(pinLogin, R.id.login_pin_send_button)
        // The code container becomes visible after the send; only then is the PIN read from the
        // backend and typed in.
        AppTest.waitUntil { pinLogin.findViewById<View>(R.id.login_pin_code_container).visibility == View.VISIBLE }
        setText(pinLogin, R.id.pin_code, pin(backend, "ana@example.com"))
        click(pinLogin, R.id.login_pin_confirm_button)
        AppTest.waitUntil { pinLogin.isFinishing }

        // returnResult hands the PIN screen's result to the login, and the wait after it shows the
        // login acted on that result by finishing.
        returnResult(login, pinLogin)
        AppTest.waitUntil { login.isFinishing }
        assertLoggedIn("ana@example.com")
        assertTrue(paths(backend).containsAll(listOf("/auth/sendpin", "/auth/ValidateClient", "/cart/client/add")))
    }

    @Test
    fun unconfirmedAccountIsConfirmedByPinAtLogin() {
        backend.config("hasPinConfirmation", true)
        AppStart.loadStore()
        val login = openLogin()
        login.logIn("carla@example.com", "senha789")
        // Polls until the login starts ConfirmClientActivity, which happens only after the login
        // reply arrives.
        val confirm = nextWhenStarted(login, ConfirmClientActivity::class.java)

        setText(confirm, R.id.pin_code, pin(backend, "carla@example.com"))
        setText(confirm, R.id.new_password, "nova123")
        setText(confirm, R.id.confirm_new_password, "nova123")
        click(confirm, R.id.create_account_button)
        AppTest.waitUntil { confirm.isFinishing }

        returnResult(login, confirm)
        AppTest.waitUntil { login.isFinishing }
        assertLoggedIn("carla@example.com")
        // Confirming with the PIN and a new password marks the account Validated in the backend.
        assertTrue(client(backend, "carla@example.com")["Validated"].asBoolean)
    }

    @Test
    fun blockedAccountIsUnlockedByPin() {
        val login = openLogin()
        login.logIn("bruno@example.com", "senha456")
        val blocked = nextWhenStarted(login, BlockedClientActivity::class.java)
        // The blocked screen asks for a PIN after it opens, so the test waits for the backend to
        // store one before reading it.
        AppTest.waitUntil { client(backend, "bruno@example.com").has("Pin") }

        setText(blocked, R.id.txt_blocked_user_code, pin(backend, "bruno@example.com"))
        click(blocked, R.id.btn_blocked_user_unlock)
        AppTest.waitUntil { blocked.isFinishing }

        returnResult(login, blocked)
        AppTest.waitUntil { login.isFinishing }
        assertLoggedIn("bruno@example.com")
        assertFalse(client(backend, "bruno@example.com")["Blocked"].asBoolean)
    }

    @Test
    fun leavingTheUnlockTakesTheClientOffTheCart() {
        val login = openLogin()
        login.logIn("bruno@example.com", "senha456")
        val blocked = nextWhenStarted(login, BlockedClientActivity::class.java)
        // Backing out of the unlock leaves the blocked account's token in MibevelServiceConfig
        // until the result reaches the login. Only then is the token cleared and
        // /cart/client/remove sent, and the login stays open.
        blocked.onBackPressed()

        assertEquals(client(backend, "bruno@example.com")["Token"].asString, MibevelServiceConfig.clientToken)

        returnResult(login, blocked)
        AppTest.waitUntil { MibevelServiceConfig.clientToken.isNullOrEmpty() }
        assertTrue(paths(backend).contains("/cart/client/remove"))
        assertFalse(ClientUtils.isLogged())
        assertFalse(login.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheBackendsMessage() {
        val login = openLogin()
        login.logIn("ana@example.com", "errada")
        // The dialog shows the message from the backend's reply, and dialogText waits for a
        // MibevelDialog to show.
        assertEquals("E-mail ou senha inválidos.", ClientTesting.dialogText())
        assertFalse(login.isFinishing)
        assertFalse(ClientUtils.isLogged())
    }
}
