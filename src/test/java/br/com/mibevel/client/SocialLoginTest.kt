package br.com.mibevel.client

import android.app.Activity
import android.content.Intent
import br.com.mibevel.base.BindExternalUserActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.client.ClientTesting.click
import br.com.mibevel.client.ClientTesting.client
import br.com.mibevel.client.ClientTesting.nextWhenStarted
import br.com.mibevel.client.ClientTesting.pin
import br.com.mibevel.client.ClientTesting.returnResult
import br.com.mibevel.client.ClientTesting.setText
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.base.ClientUtils
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.StoreBackend

/**
 * Google and Facebook sign-in. Their services can't be reached here, so the provider's answer is a
 * plain stand-in: the account Google's sign-in screen hands back, and Facebook's profile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FacebookStandIn.Login::class, FacebookStandIn.Graph::class], instrumentedPackages = ["com.facebook"])
class SocialLoginTest {

    private lateinit var backend: StoreBackend
    private lateinit var screen: ActivityController<LoginActivity>
    private val login get() = screen.get()

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // a store with both sign-ins (the login screen sets Facebook's SDK up from facebookId)
        backend.config("hasGoogleLoginForAndroidOnly", true)
        backend.config("hasFacebookLoginForAndroidOnly", true)
        backend.config("facebookId", "100200300")
        AppStart.loadStore()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RedirectEvaluator.evaluate(host, Redirect(1002))
        screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /** Taps Google's button; Google's sign-in screen answers with the account of EMAIL. */
    private fun signInWithGoogle(id: String, email: String, firstName: String) {
        click(login, R.id.google_login_button)
        val signIn = shadowOf(login).nextStartedActivityForResult
        assertEquals(79, signIn.requestCode)
        // the account as Google's sign-in screen returns it (Google's own JSON form of it)
        val account = GoogleSignInAccount.zaa("""{"id": "$id", "email": "$email", "givenName": "$firstName",
            "familyName": "Teste", "expirationTime": "${Long.MAX_VALUE}", "obfuscatedIdentifier": "$id", "grantedScopes": []}""")
        // The Google client the tap built needs Play services, which this host lacks, so it never
        // connects and could not sign out. The answer goes to the login screen as Android hands it
        // when it recreated that screen while Google's was in front (a screen holding no client).
        screen.recreate()
        shadowOf(login).callOnActivityResult(signIn.requestCode, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }

    @Test
    fun googleSignInOfANewClientCreatesTheAccountAndLogsIn() {
        signInWithGoogle("g-100", "dora@example.com", "Dora")
        AppTest.waitUntil { login.isFinishing }

        val created = client(backend, "dora@example.com")
        assertEquals("g-100", created["GoogleId"].asString)
        assertEquals(created["Token"].asString, ClientUtils.get()!!.getToken())
        assertEquals("Dora", ClientUtils.get()!!.firstName)
    }

    @Test
    fun googleSignInWithTheEmailOfAnAccountBindsItByPin() {
        signInWithGoogle("g-200", "ana@example.com", "Ana")
        val bind = nextWhenStarted(login, BindExternalUserActivity::class.java)

        setText(bind, R.id.bind_external_user_code, pin(backend, "ana@example.com"))
        click(bind, R.id.bind_external_user_go)
        AppTest.waitUntil { bind.isFinishing }
        returnResult(login, bind)
        AppTest.waitUntil { login.isFinishing }

        assertEquals("g-200", client(backend, "ana@example.com")["GoogleId"].asString)
        assertEquals(client(backend, "ana@example.com")["Token"].asString, ClientUtils.get()!!.getToken())
    }

    @Test
    fun facebookSignInOfANewClientCreatesTheAccountAndLogsIn() {
        FacebookStandIn.userId = "fb-300"
        FacebookStandIn.profile = """{"id": "fb-300", "email": "edu@example.com", "first_name": "Edu", "last_name": "Reis",
            "gender": "male", "picture": {"data": {"url": "https://graph.example/edu.png"}}}"""
        click(login, R.id.fb_login_button)
        AppTest.waitUntil { login.isFinishing }

        val created = client(backend, "edu@example.com")
        assertEquals("fb-300", created["FacebookId"].asString)
        assertEquals(created["Token"].asString, ClientUtils.get()!!.getToken())
        assertEquals("Edu", ClientUtils.get()!!.firstName)
    }
}
