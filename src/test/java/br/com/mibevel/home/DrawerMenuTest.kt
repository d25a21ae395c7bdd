/*
 * Checks the Home navigation drawer and what its entries open, driven by the NavigationMenu
 * configuration the backend serves. Tests open the drawer without animation, read the row labels
 * from its RecyclerView, and tap a row through the view that holds its label. started() then gives
 * the intent Home started. The settings row opens a separate screen that lists that section's own
 * items. Deep links passed to AppStart.home are checked against the screen Home then starts, or
 * against null when it starts none.
 */
package br.com.mibevel.home

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.base.CustomMenuSectionActivity
import br.com.mibevel.base.CustomPageActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.ProfileActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppStart.started
import br.com.mibevel.testing.AppStart.views
import br.com.mibevel.testing.AppStart.withText
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.widget.MibevelSwitch
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class DrawerMenuTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    private fun openDrawer(home: HomeActivity): RecyclerView {
        // Opening without animation shows the drawer at once, but its list still fills
        // asynchronously, hence the wait for a first child.
        home.findViewById<DrawerLayout>(R.id.nav_menu_drawer).openDrawer(GravityCompat.START, false)
        val list = home.findViewById<RecyclerView>(R.id.nav_menu_list)
        AppTest.waitUntil { list.childCount > 0 }
        return list
    }

    /**
     * Collects the labels of the rows currently laid out, in view order.
     */
    private fun rows(list: RecyclerView) =
            views(list).filter { it.id == R.id.navigation_menu_item_name }.map { (it as TextView).text.toString() }

    /**
     * The tap goes to the view holding the label, not to the label itself.
     */
    private fun tapRow(list: RecyclerView, name: String) =
            (withText(list, name).parent as View).performClick()

    @Test
    fun drawerListsTheConfiguredMenuAndItsItemsRedirect() {
        val home = AppStart.home()
        // Takes whatever Home started while opening, so the next started() call returns the intent
        // of the tap.
        started(home)
        val list = openDrawer(home)
        // section 0's items in order, then one row for the settings section
        assertEquals(listOf("Início", "Categorias", "Carrinho", "Meus pedidos", "Sobre a loja", "Configurações"), rows(list))

        tapRow(list, "Sobre a loja")
        val page = started(home)!!
        assertEquals(CustomPageActivity::class.java.name, page.component?.className)
        // The row's redirect carries custom page 2 as CUSTOM_ID; -1 is only the default when the
        // extra is missing.
        assertEquals(2, page.getIntExtra(CustomPageActivity.CUSTOM_ID, -1))

        // The drawer is opened again before the next tap; the earlier list reference is reused.
        openDrawer(home)
        tapRow(list, "Categorias")
        assertEquals(CategoryActivity::class.java.name, started(home)!!.component?.className)
    }

    @Test
    fun headerOpensLoginThenTheProfileOnceLoggedIn() {
        val home = AppStart.home()
        started(home)
        openDrawer(home)
        // Without a logged-in client, the header shows the invitation to log in.
        assertEquals(home.getString(R.string.greeting_make_login), home.findViewById<TextView>(R.id.nav_menu_header_greeting).text.toString())
        home.findViewById<View>(R.id.nav_menu_header_text_area).performClick()
        val login = started(home)!!
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertTrue(login.getBooleanExtra("hasMenu", false))

        // Saving a client through ClientUtils is enough for the open drawer's header to change to
        // the greeting with the first name.
        ClientUtils.save(ClientData().apply { firstName = "Ana"; email = "ana@example.com"; setToken("client-token") })
        AppTest.waitUntil { home.findViewById<TextView>(R.id.nav_menu_header_user_name).text.toString() == "Hello, Ana" }
        // Once a client is logged in, the profile image opens the profile and not the login.
        home.findViewById<View>(R.id.nav_menu_profile_image).performClick()
        assertEquals(ProfileActivity::class.java.name, started(home)!!.component?.className)
    }

    @Test
    fun settingsShowTheAppVersionAndTheNotificationSwitch() {
        val home = AppStart.home()
        started(home)
        tapRow(openDrawer(home), "Configurações")
        val settings = AppTest.next(home, CustomMenuSectionActivity::class.java)

        // The title is read from the support action bar when there is one, otherwise from the
        // activity.
        assertEquals("Configurações", settings.supportActionBar?.title?.toString() ?: settings.title.toString())
        val version = settings.packageManager.getPackageInfo(settings.packageName, 0).versionName
        // The version label is the label string, a space, the package's versionName and a trailing
        // P.
        assertEquals("${settings.getString(R.string.label_version)} ${version}P", settings.findViewById<TextView>(R.id.settings_app_version_label).text.toString())
        val items = views(settings.findViewById(R.id.custom_menu_section_list)).filter { it.id == R.id.custom_menu_item_title }
                .map { (it as TextView).text.toString() }
        // logging out is offered only to a logged-in client
        assertEquals(listOf("Notificações", "Avalie o app"), items)
        // The notifications item shows its switch, checked in this setup.
        val switch = settings.findViewById<MibevelSwitch>(R.id.custom_menu_item_switch)
        assertEquals(View.VISIBLE, switch.visibility)
        assertTrue(switch.isChecked)

        (withText(settings.findViewById(R.id.custom_menu_section_list), "Notificações").parent as View).performClick()
        // Tapping the item opens the system's app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).nextStartedActivity.action)
    }

    @Test
    fun menuItemsWithoutARedirectLeaveTheDrawerAndTheSettingsWorking() {
        // Finds the NavigationMenu entry in the config document so its sections can be edited
        // before Home loads them.
        val menu = backend.doc("config").getAsJsonArray("Configuration").first { it.asJsonObject["Key"].asString == "NavigationMenu" }
        for (section in menu.asJsonObject["Value"].asJsonObject["Sections"].asJsonArray) {
            // Adds to every section an item named Atendimento with an empty icon and no Redirect.
            section.asJsonObject["Items"].asJsonArray.add(JsonParser.parseString("""{"Order": 9, "Name": "Atendimento", "Icon": ""}"""))
        }
        val home = AppStart.home()
        started(home)
        val list = openDrawer(home)
        // The drawer shows the same rows as without the new item, so an item with no redirect is
        // left out of the drawer list.
        assertEquals(listOf("Início", "Categorias", "Carrinho", "Meus pedidos", "Sobre a loja", "Configurações"), rows(list))

        tapRow(list, "Configurações")
        val settings = AppTest.next(home, CustomMenuSectionActivity::class.java)
        (withText(settings.findViewById<ViewGroup>(R.id.custom_menu_section_list), "Atendimento").parent as View).performClick()
        // The item still appears in the settings list, and tapping it starts nothing.
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun customPageDeepLinkShowsThePageAndAnUnknownOneCloses() {
        // Home is given a custom page deep link and starts CustomPageActivity; the test builds
        // that screen from the intent Home started.
        val home = AppStart.home("eletrum://page/1")
        val intent = started(home)!!
        val page = Robolectric.buildActivity(CustomPageActivity::class.java, intent).setup().get()
        assertEquals("Frete grátis", page.title.toString())
        val html = shadowOf(page.findViewById<android.webkit.WebView>(R.id.custom_webview)).lastLoadDataWithBaseURL
        // The page's HTML goes through loadDataWithBaseURL, which the shadow records.
        assertTrue(html.data.contains("Compras acima de R$ 199,00"))
        assertFalse(page.isFinishing)

        // a page the store does not have closes at once (so it is only created here)
        val unknown = Robolectric.buildActivity(CustomPageActivity::class.java,
                Intent(page, CustomPageActivity::class.java).putExtra(CustomPageActivity.CUSTOM_ID, 99)).create().get()
        // isFinishing is already true after create alone.
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun deepLinksHandedToTheStartReachTheirModule() {
        // home is Home itself: nothing else opens
        assertNull(started(AppStart.home("eletrum://home")))
        // Each deep link, passed to Home at launch, must start the listed screen; the URI is the
        // assertion message so a failure names the link.
        val expected = mapOf(
                "eletrum://cart" to CartActivity::class.java,
                "eletrum://category" to CategoryActivity::class.java,
                "eletrum://search/fone" to SearchResultActivity::class.java,
                "eletrum://product/x/1001" to ProductActivity::class.java)
        for ((uri, screen) in expected) {
            assertEquals(uri, screen.name, started(AppStart.home(uri))?.component?.className)
        }
    }
}
