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

    private fun names(list: RecyclerView): List<String> =
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.sales_channel_item_name).text.toString() }

    @Test
    fun withoutChannelTheStartLeadsToTheListWhereChoosingOneGoesHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        StartApp.deviceAt(-23.5480, -46.6370)   // beside Loja Centro
        MibevelServiceConfig.url = "https://localhost"   // the stand-in under another name
        val start = AppTest.next(StartApp.launch(), SalesChannelStartActivity::class.java)
        assertEquals("Escolha onde comprar", start.findViewById<TextView>(R.id.sales_channel_start_title).text.toString())

        start.findViewById<View>(R.id.sales_channel_start_button).performClick()
        val list = AppTest.next(start, SalesChannelListActivity::class.java)
        val tabs = list.findViewById<MibevelTabLayout>(R.id.sales_channel_list_tabs)
        AppTest.waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("Lojas", "Empresas"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })

        val pager = list.findViewById<ViewPager>(R.id.sales_channel_list_pager)
        val page = { AppTest.waitUntil { (pager.getChildAt(0) as? RecyclerView)?.childCount ?: 0 > 0 }; pager.getChildAt(0) as RecyclerView }
        assertEquals(listOf("Loja Centro", "Loja Paulista", "Loja Campinas"), names(page()))

        page().getChildAt(1).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("loja-paulista", SalesChannelHelper.getSalesChannel()?.channel)
        assertEquals("https://127.0.0.1", MibevelServiceConfig.url)
    }

    /** The list as the start screen opens it, once its tabs are filled. */
    private fun openList(): SalesChannelListActivity {
        val start = AppTest.next(StartApp.launch(), SalesChannelStartActivity::class.java)
        start.findViewById<View>(R.id.sales_channel_start_button).performClick()
        val list = AppTest.next(start, SalesChannelListActivity::class.java)
        AppTest.waitUntil { list.findViewById<MibevelTabLayout>(R.id.sales_channel_list_tabs).tabCount == 2 }
        return list
    }

    /** The row showing [name] on the pager's pages. */
    private fun row(list: Activity, name: String): View {
        val pager = list.findViewById<ViewPager>(R.id.sales_channel_list_pager)
        val rows = { (0 until pager.childCount).flatMap { p -> (pager.getChildAt(p) as RecyclerView).let { r -> (0 until r.childCount).map { r.getChildAt(it) } } } }
        AppTest.waitUntil { rows().any { StartApp.texts(it).contains(name) } }
        return rows().first { StartApp.texts(it).contains(name) }
    }

    @Test
    fun aStoredChannelGoesStraightHomeAndLeavingItStartsTheAppAgain() {
        val channel = Gson().fromJson(backend.doc("saleschannels").getAsJsonObject("SalesChannelType")
                .getAsJsonArray("SalesChannels")[2], SalesChannel::class.java)
        SalesChannelHelper.setSalesChannel(channel)
        MibevelServiceConfig.url = "https://localhost"

        val home = AppTest.next(StartApp.launch(), HomeActivity::class.java)
        assertEquals("https://127.0.0.1", MibevelServiceConfig.url)
        assertEquals("loja-centro", MibevelServiceConfig.salesChannel?.channel)

        RedirectEvaluator.evaluate(home, Redirect(26))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(StartApp.tap(dialog.window!!.decorView, home.getString(R.string.salles_channel_change)))
        AppTest.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(null, SalesChannelHelper.getSalesChannel())
        val restart = AppTest.next(home, FastInitializedScreen::class.java)
        assertEquals(SalesChannelStartActivity::class.java.name, shadowOf(restart).nextStartedActivity.component?.className)
    }
}
