/*
 * Tests the white-label seller chooser that opens at start when a default postal code seller is
 * configured. A postal code served by several stores opens OthersPostalCodeActivity to pick one, a
 * code served by one store opens DetailPostalCodeActivity to confirm it, and a code outside every
 * range shows a not-available detail that still goes on with the default store. The paths that
 * reach Home show the chosen store in Home's seller banner, and the several-store and
 * outside-range paths are also checked for a set-seller request carrying the postal code. setUp
 * copies the sellers document's default into both the backend config and StartApp, and tearDown
 * forgets it.
 */
package br.com.mibevel.start

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected.DetailPostalCodeActivity
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class SellerWhiteLabelTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        StartApp.forget()
        // The same default goes into the backend config and into StartApp, so the start opens the
        // chooser.
        val config = backend.doc("sellers").get("DefaultPostalCodeSellerWhiteLabel")
        backend.config("defaultPostalCodeSellerWhiteLabel", config)
        StartApp.sellerWhiteLabel(config)
    }

    @After
    fun tearDown() = StartApp.forget()

    /** The chooser as the start opens it, once it has looked up the default store. */
    private fun chooser(): SellerWhiteLabelActivity {
        val chooser = AppTest.next(AppStart.launch(), SellerWhiteLabelActivity::class.java)
        // The test waits for the no-postal-code button to become visible before returning the
        // chooser.
        AppTest.waitUntil { chooser.findViewById<View>(R.id.btn_seller_whitelabel_no_postal_code).visibility == View.VISIBLE }
        return chooser
    }

    /**
     * Types the code and searches, then waits until the next screen has been started, without
     * launching it.
     */
    private fun search(chooser: SellerWhiteLabelActivity, postalCode: String) {
        chooser.findViewById<EditText>(R.id.et_seller_whitelabel_postal_code).setText(postalCode)
        chooser.findViewById<View>(R.id.btn_seller_whitelabel_search).performClick()
        AppTest.waitUntil { shadowOf(chooser).peekNextStartedActivity() != null }
    }

    @Test
    fun aPostalCodeSeveralStoresServeOffersThemAndHomeShowsTheOnePicked() {
        val chooser = chooser()
        search(chooser, "05422000")
        val others = AppTest.next(chooser, OthersPostalCodeActivity::class.java)
        val stores = others.findViewById<RecyclerView>(R.id.rgp_seller_others_whitelabel_stores_choice)
        // Two stores serve this code, and they are listed in a fixed order.
        AppTest.waitUntil { stores.childCount == 2 }
        val names = (0 until 2).map { stores.getChildAt(it).findViewById<TextView>(R.id.swl_others_postal_code_store_name).text.toString() }
        assertEquals(listOf("Loja Pinheiros", "Loja Zona Oeste"), names)

        // Picking the second store and starting stores it in SellerWhiteLabelManager and as
        // MibevelServiceConfig.whiteLabelId.
        stores.getChildAt(1).performClick()
        others.findViewById<View>(R.id.btn_seller_others_whitelabel_start).performClick()
        AppTest.waitUntil { shadowOf(others).peekNextStartedActivity() != null }
        assertEquals("swl-oeste", SellerWhiteLabelManager.getInstance().getSellerWhiteLabelStore()?.idSw)
        assertEquals("swl-oeste", MibevelServiceConfig.whiteLabelId)
        // The cart is told the seller for this postal code; the regex accepts any single seller
        // segment.
        assertTrue(backend.requests().any { it.path().matches(Regex("/cart/setseller/[^/]+/05422000")) })

        val home = AppTest.next(others, HomeActivity::class.java)
        // Home's banner is the fixed label, a space, then the store name.
        assertEquals(home.getString(R.string.seller_whitelabel_home_activity) + " Loja Zona Oeste",
                home.findViewById<TextView>(R.id.seller_changer_name).text.toString())
        // The change button reopens the chooser with CHOOSE_ANOTHER_STORE set to true.
        home.findViewById<View>(R.id.change_btn).performClick()
        val again = shadowOf(home).nextStartedActivity
        assertEquals(SellerWhiteLabelActivity::class.java.name, again.component?.className)
        assertTrue(again.getBooleanExtra("CHOOSE_ANOTHER_STORE", false))
    }

    @Test
    fun aPostalCodeOneStoreServesIsConfirmedThenHome() {
        val chooser = chooser()
        search(chooser, "01310100")
        val detail = AppTest.next(chooser, DetailPostalCodeActivity::class.java)
        // The detail shows the street found for the code.
        assertTrue(AppStart.texts(detail.window.decorView).contains("Avenida Paulista"))

        detail.findViewById<View>(R.id.btn_seller_whitelabel_start).performClick()
        AppTest.waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
        assertEquals("swl-centro", SellerWhiteLabelManager.getInstance().getSellerWhiteLabelStore()?.idSw)
    }

    @Test
    fun aPostalCodeOutsideEveryRangeGoesOnAtTheDefaultStore() {
        val chooser = chooser()
        search(chooser, "20040002")
        val detail = AppTest.next(chooser, DetailPostalCodeActivity::class.java)
        // For a code no store serves, the title switches to the not-available text.
        assertEquals(detail.getString(R.string.seller_whitelabel_detail_adress_main_text_no_available),
                detail.findViewById<TextView>(R.id.tv_seller_whitelabel_title).text.toString())

        // going on with the default store for that postal code
        detail.findViewById<View>(R.id.tv_seller_whitelabel_other).performClick()
        AppTest.waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        // Even then a set-seller request goes out with this postal code, and Home names the
        // default store.
        assertTrue(backend.requests().any { it.path().matches(Regex("/cart/setseller/[^/]+/20040002")) })
        val home = AppTest.next(detail, HomeActivity::class.java)
        assertEquals(home.getString(R.string.seller_whitelabel_home_activity) + " Loja Centro",
                home.findViewById<TextView>(R.id.seller_changer_name).text.toString())
    }
}
