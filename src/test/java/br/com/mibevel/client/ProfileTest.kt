/*
 * Exercises a logged client's profile: what it shows, adding, editing and removing addresses,
 * editing client data, and logging out. openProfile opens the profile through RedirectController
 * and keeps an ActivityController, so the test can pause and resume it. Resuming makes the profile
 * load its addresses again, and backTo waits for the expected count, then lays the list out so
 * address() can reach its rows. Every change is also checked in the backend's record through
 * client().
 */
package br.com.mibevel.client

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.ProfileActivity
import br.com.mibevel.base.R
import br.com.mibevel.client.ClientTesting.click
import br.com.mibevel.client.ClientTesting.client
import br.com.mibevel.client.ClientTesting.confirmDialog
import br.com.mibevel.client.ClientTesting.paths
import br.com.mibevel.client.ClientTesting.setText
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.client.presentation.edit.EditClientActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private lateinit var backend: StoreBackend
    private lateinit var host: Activity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        AppStart.loadStore()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Logs in through the login screen; every test but the first calls it before opening a screen.
     */
    private fun signIn() = ClientTesting.signIn("ana@example.com", "senha123")

    /** The profile, as the drawer's header opens it for a logged client; once its addresses show. */
    private fun openProfile(): ActivityController<ProfileActivity> {
        RedirectController.redirect(host, ModuleName.PROFILE)
        // nextStartedActivity takes the intent the redirect queued on host, so the profile is
        // built from the same intent the app would start it with.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Queued work runs first, then the test polls until the address list is visible.
        AppTest.settle()
        AppTest.waitUntil { profile.get().findViewById<View>(R.id.profile_address_area).visibility == View.VISIBLE }
        return profile
    }

    private fun addresses(profile: ProfileActivity) = profile.findViewById<RecyclerView>(R.id.profile_address_area)

    /** Back on the profile after the address screen: it loads the addresses again. */
    private fun backTo(profile: ActivityController<ProfileActivity>, count: Int) {
        // Pausing and then resuming acts as the return from the address screen, and the resume
        // triggers the reload.
        profile.pause().resume()
        AppTest.waitUntil { addresses(profile.get()).visibility == View.VISIBLE && addresses(profile.get()).adapter!!.itemCount == count }
        // Measures and lays out the list in a 1080 by 4000 area so its view holders are bound.
        // address() reads them with findViewHolderForAdapterPosition, and its !! fails for a
        // position that has no holder.
        addresses(profile.get()).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
    }

    private fun address(profile: ProfileActivity, position: Int): View =
            addresses(profile).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun profileShowsTheClientItsMenuAndAddresses() {
        // the app opened, the client logs in and opens the profile from the drawer's header on Home
        val home = AppStart.home()
        click(home, R.id.nav_menu_header_text_area)
        val login = AppStart.opened(home, LoginActivity::class.java)
        setText(login, R.id.username, "ana@example.com")
        setText(login, R.id.password, "senha123")
        click(login, R.id.user_pass_login)
        AppTest.waitUntil { login.isFinishing }
        click(home, R.id.nav_menu_header_text_area)
        val profile = AppStart.opened(home, ProfileActivity::class.java)
        // The account starts with one stored address; the list is laid out the same way backTo
        // does it.
        AppTest.waitUntil { addresses(profile).adapter!!.itemCount == 1 }
        addresses(profile).apply { measure(0, 0); layout(0, 0, 1080, 4000) }

        // AppStart.texts gathers the texts under the decor view. containsAll lets the screen show
        // other texts, in any order.
        val shown = AppStart.texts(profile.window.decorView)
        assertTrue(shown.containsAll(listOf(profile.getString(R.string.greeting_navigation_header, "Ana"), "ana@example.com",
                profile.getString(R.string.profile_tab_order_history), profile.getString(R.string.title_edit_profile),
                profile.getString(R.string.label_change_password), profile.getString(R.string.label_exit),
                "Avenida Paulista, 1000, Apto 12 - Bela Vista - São Paulo - SP")))
    }

    @Test
    fun addEditAndRemoveAddresses() {
        signIn()
        val profile = openProfile()
        click(profile.get(), R.id.profile_address_add_item)
        val add = AppTest.next(profile.get(), ClientAddressActivity::class.java)
        // Typing the postal code makes the screen look the code up, and the lookup fills street
        // and city; the street is polled until it arrives.
        setText(add, R.id.client_address_postal_code, "20040020")
        AppTest.waitUntil { add.findViewById<EditText>(R.id.client_address_street).text.toString() == "Rua da Assembleia" }
        assertEquals("Rio de Janeiro", add.findViewById<EditText>(R.id.client_address_city).text.toString())
        setText(add, R.id.client_address_street_number, "10")
        setText(add, R.id.client_address_receiver, "Ana Souza")
        click(add, R.id.save_changes_button)
        AppTest.waitUntil { add.isFinishing }
        assertTrue(paths(backend).containsAll(listOf("/client/address/getbypostalcode", "/client/address/new")))

        // Count 2 means the original address plus the new one, which sits at position 1 in both
        // the list and the backend.
        backTo(profile, 2)
        address(profile.get(), 1).findViewById<View>(R.id.profile_address_edit).performClick()
        val edit = AppTest.next(profile.get(), ClientAddressActivity::class.java)
        assertEquals("10", edit.findViewById<EditText>(R.id.client_address_street_number).text.toString())
        setText(edit, R.id.client_address_street_number, "20")
        click(edit, R.id.save_changes_button)
        AppTest.waitUntil { edit.isFinishing }

        backTo(profile, 2)
        val stored = client(backend, "ana@example.com").getAsJsonArray("Addresses")
        // The edit was saved to the second stored address, matching the row edited at position 1.
        assertEquals("20", stored[1].asJsonObject["Number"].asString)
        // Removes the original address at position 0; confirmDialog taps OK on the confirmation
        // that follows. One address is left, the new one, now first.
        address(profile.get(), 0).findViewById<View>(R.id.profile_address_remove).performClick()
        confirmDialog()
        backTo(profile, 1)
        assertEquals("Rua da Assembleia", client(backend, "ana@example.com").getAsJsonArray("Addresses")[0].asJsonObject["Street"].asString)
    }

    @Test
    fun editClientData() {
        signIn()
        RedirectEvaluator.evaluate(host, Redirect(1004))
        val edit = AppTest.next(host, EditClientActivity::class.java)
        AppTest.waitUntil { edit.findViewById<EditText>(R.id.name).text.toString() == "Ana" }
        // The backend's birthdate shows on screen as day/month/year.
        assertEquals("20/05/1990", edit.findViewById<EditText>(R.id.birthdate).text.toString())

        setText(edit, R.id.name, "Ana Maria")
        setText(edit, R.id.phone, "11912345678")
        click(edit, R.id.save_changes_button)
        AppTest.waitUntil { edit.isFinishing }

        assertEquals("Ana Maria", client(backend, "ana@example.com")["FirstName"].asString)
        assertEquals("11912345678", client(backend, "ana@example.com")["Phone"].asString)
        // Besides the backend, the client kept by ClientUtils carries the new name.
        assertEquals("Ana Maria", ClientUtils.get()!!.firstName)
        assertTrue(paths(backend).containsAll(listOf("/client/get", "/client/update")))
    }

    @Test
    fun logoutAsksThenTakesTheClientOffTheCartAndGoesHome() {
        signIn()
        // Redirect 25 shows a dialog that confirmDialog accepts. The test then waits until host
        // has started an activity, which marks the end of the logout.
        RedirectEvaluator.evaluate(host, Redirect(25))
        confirmDialog()
        AppTest.waitUntil { shadowOf(host).peekNextStartedActivity() != null }

        assertFalse(ClientUtils.isLogged())
        assertTrue(paths(backend).contains("/cart/client/remove"))
        assertEquals(HomeActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
