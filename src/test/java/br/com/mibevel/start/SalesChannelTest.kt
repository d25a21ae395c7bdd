/*
 * Covers choosing a sales channel at start. With no stored channel the app opens
 * SalesChannelStartActivity, whose button leads to a tabbed channel list. Picking a store channel
 * keeps it and goes Home, while a company channel first goes through login, client registration
 * and address registration. A stored channel skips the start screen and moves
 * MibevelServiceConfig.url to the channel's host, and changing channel from Home clears it and
 * starts the app again. Each test is bracketed by StartApp.forget(), and setUp copies both channel
 * settings from the backend's saleschannels document into its config.
 */
package br.com.mibevel.start

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import android.content.Intent
import android.widget.EditText
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.FastInitializedScreen
import br.com.mibevel.base.LoginSaleChannelActivity
import br.com.mibevel.base.RegisterAddressSalesChannelActivity
import br.com.mibevel.base.RegisterClientActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import br.com.mibevel.base.R
import br.com.mibevel.base.SalesChannelListActivity
import br.com.mibevel.base.SalesChannelStartActivity
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.widget.MibevelTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class SalesChannelTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        StartApp.forget()
        val channels = backend.doc("saleschannels")
        backend.config("SalesChannelConfig", channels.get("SalesChannelConfig"))
        backend.config("SalesChannelType", channels.get("SalesChannelType"))
    }

    @After
    fun tearDown() = StartApp.forget()

    /**
     * Launches the app and expects SalesChannelStartActivity to open next.
     */
    private fun start() = AppTest.next(AppStart.launch(), SalesChannelStartActivity::class.java)

    /** The list as the start screen opens it, once its tabs are filled. */
    private fun openList(start: SalesChannelStartActivity): SalesChannelListActivity {
        start.findViewById<View>(R.id.sales_channel_start_button).performClick()
        val list = AppTest.next(start, SalesChannelListActivity::class.java)
        // Both tabs must exist before rows reads the pager's pages.
        AppTest.waitUntil { list.findViewById<MibevelTabLayout>(R.id.sales_channel_list_tabs).tabCount == 2 }
        return list
    }

    /** The rows of the pager's page [page], once it is shown. */
    private fun rows(list: Activity, page: Int): List<View> {
        val pager = list.findViewById<ViewPager>(R.id.sales_channel_list_pager)
        // The ViewPager keeps neighbouring pages as children, so the page shown is the
        // RecyclerView whose left edge is page times the pager width; on a pager 1080 wide, page 1
        // starts at left 1080. It must also have rows, and currentItem must already be page.
        val shown = { (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }.firstOrNull { it.left == page * pager.width && it.childCount > 0 } }
        AppTest.waitUntil { pager.currentItem == page && shown() != null }
        return shown()!!.let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.sales_channel_item_name).text.toString()

    @Test
    fun withoutChannelTheStartLeadsToTheListWhereChoosingOneGoesHome() {
        // Location permission and a device position are set, and the expected order puts the store
        // nearest this position first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        StartApp.deviceAt(-23.5480, -46.6370)   // beside Loja Centro
        // Checked again after the choice, when it must have become the host the picked channel
        // names.
        MibevelServiceConfig.url = "https://localhost"   // the stand-in under another name, until a channel names its host
        val start = start()
        assertEquals("Escolha onde comprar", start.findViewById<TextView>(R.id.sales_channel_start_title).text.toString())

        val list = openList(start)
        val tabs = list.findViewById<MibevelTabLayout>(R.id.sales_channel_list_tabs)
        assertEquals(listOf("Lojas", "Empresas"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        val stores = rows(list, 0)
        assertEquals(listOf("Loja Centro", "Loja Paulista", "Loja Campinas"), stores.map { name(it) })

        // Picking the second store starts Home, sets RESULT_OK on the list, stores that channel
        // and moves the service URL to its host.
        stores[1].performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("loja-paulista", SalesChannelHelper.getSalesChannel()?.channel)
        assertEquals("https://127.0.0.1", MibevelServiceConfig.url)
    }

    @Test
    fun aChannelForClientsAsksForLoginWhereACompanyRegistersItsAddress() {
        val list = openList(start())
        list.findViewById<MibevelTabLayout>(R.id.sales_channel_list_tabs).getTabAt(1)!!.select()
        val companies = rows(list, 1)
        assertEquals(listOf("Atacado Empresas"), companies.map { name(it) })
        // A company channel is not stored on click; it starts LoginSaleChannelActivity for a
        // result instead.
        companies[0].performClick()

        // not kept until a client logs in
        val login = shadowOf(list).nextStartedActivityForResult
        assertEquals(LoginSaleChannelActivity::class.java.name, login.intent.component?.className)
        assertEquals(null, SalesChannelHelper.getSalesChannel())
        // Robolectric only records started intents, so the login screen is built by hand from the
        // recorded intent.
        val loginScreen = Robolectric.buildActivity(LoginSaleChannelActivity::class.java, login.intent).setup().get()

        loginScreen.findViewById<View>(R.id.create_account).performClick()
        val registration = shadowOf(loginScreen).nextStartedActivityForResult
        assertEquals(RegisterClientActivity::class.java.name, registration.intent.component?.className)
        // the client as registering and confirming it leaves it, with the backend and in the result
        val company = JsonObject().apply {
            addProperty("Email", "compras@mercadinho.example"); addProperty("FirstName", "Rita")
            addProperty("IsCorporate", true); addProperty("CorporateName", "Mercadinho Bom Preço")
            addProperty("Validated", true); addProperty("Token", "token-mercadinho")
        }
        // The same client goes into the backend's clients data with a password and no addresses,
        // so later steps can find it there; the result below carries it without those fields.
        backend.doc("clients").getAsJsonArray("Clients").add(company.deepCopy().apply {
            addProperty("Password", "senha321"); addProperty("Blocked", false); add("Addresses", JsonArray())
        })
        // Handing the registration result back to the login screen makes it open
        // RegisterAddressSalesChannelActivity.
        shadowOf(loginScreen).receiveResult(registration.intent, Activity.RESULT_OK, Intent().putExtra("client", company.toString()))

        val address = AppTest.next(loginScreen, RegisterAddressSalesChannelActivity::class.java)
        // the postal code fills the address it finds
        address.findViewById<EditText>(R.id.postal_code).setText("01310-100")
        // Typing the postal code starts a lookup; the wait ends when the street it returns fills
        // the field.
        AppTest.waitUntil { address.findViewById<EditText>(R.id.street_name).text.toString() == "Avenida Paulista" }
        address.findViewById<EditText>(R.id.street_number).setText("1000")
        address.findViewById<View>(R.id.save_changes_button).performClick()

        // the reply's message, once it comes (an earlier dialog may still show)
        val message = "Recebemos o cadastro de Mercadinho Bom Preço em Atacado Empresas. Avisaremos por e-mail quando for aprovado."
        // Waits for a dialog that is showing and contains the confirmation text, since another
        // dialog may be the latest for a while.
        AppTest.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(message) }
        ShadowDialog.getLatestDialog().dismiss()
        AppTest.waitUntil { address.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(address).resultCode)
        // The last request to the corporate registration endpoint carries the address typed in and
        // the client from the registration result.
        val sent = backend.requests().last { it.path() == "/client/corporate/new" }.json().asJsonObject
        assertEquals("Avenida Paulista", sent.getAsJsonObject("Address").get("Street").asString)
        assertEquals("1000", sent.getAsJsonObject("Address").get("Number")?.asString)
        assertEquals("compras@mercadinho.example", sent.getAsJsonObject("Client").get("Email").asString)

        // then the registered client logs in, which keeps the channel, and Home opens
        shadowOf(loginScreen).receiveResult(address.intent, Activity.RESULT_OK, null)
        // Handing the address result to the login screen finishes it, opens Home and stores the
        // company's channel.
        AppTest.waitUntil { loginScreen.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(loginScreen).nextStartedActivity.component?.className)
        assertEquals("atacado", SalesChannelHelper.getSalesChannel()?.channel)
    }

    @Test
    fun aStoredChannelGoesStraightHomeAndLeavingItStartsTheAppAgain() {
        // The third channel from the backend's SalesChannelType list, stored directly so the start
        // skips the chooser.
        val channel = Gson().fromJson(backend.doc("saleschannels").getAsJsonObject("SalesChannelType")
                .getAsJsonArray("SalesChannels")[2], SalesChannel::class.java)
        SalesChannelHelper.setSalesChannel(channel)
        MibevelServiceConfig.url = "https://localhost"   // the stand-in under another name, until the channel names its host

        // With a stored channel the launch goes straight to Home, which moves the service URL to
        // the channel's host and sets salesChannel.
        val home = AppTest.next(AppStart.launch(), HomeActivity::class.java)
        assertEquals("https://127.0.0.1", MibevelServiceConfig.url)
        assertEquals("loja-centro", MibevelServiceConfig.salesChannel?.channel)

        // The redirect is expected to show a dialog offering to change the channel.
        RedirectEvaluator.evaluate(home, Redirect(26))
        val dialog = ShadowDialog.getLatestDialog()
        // Changing the channel clears the stored one and starts FastInitializedScreen, which
        // without a channel goes on to SalesChannelStartActivity.
        assertTrue(AppStart.click(dialog.window!!.decorView, home.getString(R.string.salles_channel_change)))
        AppTest.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(null, SalesChannelHelper.getSalesChannel())
        val restart = AppTest.next(home, FastInitializedScreen::class.java)
        assertEquals(SalesChannelStartActivity::class.java.name, shadowOf(restart).nextStartedActivity.component?.className)
    }
}
