/*
 * Covers recovery of a forgotten password, the reset-password screen, and a logged client's change
 * of password confirmed by PIN, all against StoreBackend. setUp turns hasForgetPassword on before
 * the store loads. Each flow first waits for the backend to hold a "Pin" for the client, then
 * types that PIN, then checks the Password stored afterwards. fillNewPassword fills the form
 * shared by the recovery and change screens and submits it.
 */
package br.com.mibevel.client

import android.app.Activity
import android.content.Intent
import android.view.View
import br.com.mibevel.base.ChangePasswordActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.RecoveryPasswordActivity
import br.com.mibevel.base.client.presentation.password.ClientResetPasswordActivity
import br.com.mibevel.client.ClientTesting.click
import br.com.mibevel.client.ClientTesting.client
import br.com.mibevel.client.ClientTesting.dialogText
import br.com.mibevel.client.ClientTesting.paths
import br.com.mibevel.client.ClientTesting.pin
import br.com.mibevel.client.ClientTesting.returnResult
import br.com.mibevel.client.ClientTesting.setText
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    private lateinit var backend: StoreBackend
    private lateinit var host: Activity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // Set before loadStore; the visibility check of the forgot-password container in the first
        // test depends on it.
        backend.config("hasForgetPassword", true)
        AppStart.loadStore()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Both screens use the same ids for these fields. Both password fields get the same text, so
     * the confirmation matches.
     */
    private fun fillNewPassword(screen: Activity, pin: String, password: String) {
        setText(screen, R.id.pin_code, pin)
        setText(screen, R.id.new_password, password)
        setText(screen, R.id.confirm_new_password, password)
        click(screen, R.id.change_password_button)
    }

    @Test
    fun forgotPasswordSetsANewOneByPinAndLogsIn() {
        RedirectEvaluator.evaluate(host, Redirect(1002))
        val login = AppTest.next(host, LoginActivity::class.java)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.container_forget_password).visibility)
        click(login, R.id.forgot_password)
        val recovery = AppTest.next(login, RecoveryPasswordActivity::class.java)

        setText(recovery, R.id.email_for_recovery, "ana@example.com")
        click(recovery, R.id.recover_password_button)
        // The PIN is stored when the recover request is answered, so the test polls for it before
        // filling the form.
        AppTest.waitUntil { client(backend, "ana@example.com").has("Pin") }
        fillNewPassword(recovery, pin(backend, "ana@example.com"), "nova456")
        AppTest.waitUntil { recovery.isFinishing }

        // Once the recovery result reaches the login, the login finishes. The backend then holds
        // the new password, and ClientUtils holds the backend's token, which shows that recovery
        // ended logged in.
        returnResult(login, recovery)
        AppTest.waitUntil { login.isFinishing }
        assertEquals("nova456", client(backend, "ana@example.com")["Password"].asString)
        assertEquals(client(backend, "ana@example.com")["Token"].asString, ClientUtils.get()!!.getToken())
    }

    @Test
    fun resetPasswordScreenSendsTheResetOrShowsTheBackendsMessage() {
        // the screen LoginActivity opens instead when the build turns MIBEVEL_ENABLE_RESET_PASSWORD on
        val reset = Robolectric.buildActivity(ClientResetPasswordActivity::class.java,
                Intent(host, ClientResetPasswordActivity::class.java)).setup().get()

        setText(reset, R.id.email, "nobody@example.com")
        click(reset, R.id.send_pass_button)
        assertEquals("Não encontramos uma conta com este e-mail.", dialogText())
        // Dismissing every shown dialog means the next dialogText reads the dialog from the second
        // send, not the error still showing.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        setText(reset, R.id.email, "ana@example.com")
        click(reset, R.id.send_pass_button)
        assertEquals(reset.getString(R.string.label_reset_password_success_description), dialogText())
        assertTrue(client(backend, "ana@example.com").has("Pin"))
    }

    @Test
    fun changePasswordWithThePinSentOnOpening() {
        ClientTesting.signIn("ana@example.com", "senha123")
        // Opens ChangePasswordActivity for the signed-in client. The wait below shows that a PIN
        // is stored after the screen opens, with no action from the test.
        RedirectEvaluator.evaluate(host, Redirect(1003))
        val change = AppTest.next(host, ChangePasswordActivity::class.java)
        AppTest.waitUntil { client(backend, "ana@example.com").has("Pin") }

        fillNewPassword(change, pin(backend, "ana@example.com"), "nova789")
        val done = change.getString(R.string.password_change_successfully)
        // Success shows as a MibevelDialog titled with password_change_successfully; it is polled
        // because the change is answered asynchronously.
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? MibevelDialog)?.title?.toString() == done }
        assertEquals("nova789", client(backend, "ana@example.com")["Password"].asString)
        assertTrue(ClientUtils.isLogged())
    }

    @Test
    fun aWrongPinKeepsThePassword() {
        ClientTesting.signIn("ana@example.com", "senha123")
        RedirectEvaluator.evaluate(host, Redirect(1003))
        val change = AppTest.next(host, ChangePasswordActivity::class.java)
        AppTest.waitUntil { client(backend, "ana@example.com").has("Pin") }

        // Picks a PIN that differs from the stored one: if the stored PIN is "000000" the test
        // types "111111", otherwise "000000".
        val wrong = if (pin(backend, "ana@example.com") == "000000") "111111" else "000000"
        fillNewPassword(change, wrong, "nova789")
        // Waits both for the /auth/forgetpassword request and for the "Código inválido." toast.
        // After that the old password is still stored and the screen stays open.
        AppTest.waitUntil { paths(backend).contains("/auth/forgetpassword") && ShadowToast.getTextOfLatestToast() == "Código inválido." }
        assertEquals("senha123", client(backend, "ana@example.com")["Password"].asString)
        assertFalse(change.isFinishing)
    }
}
