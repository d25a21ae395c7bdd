/*
 * Robolectric tests of the search screen opened from Home's menu. They cover popular and recent
 * terms, suggestions while typing, adding a suggested product to the cart, submitting a query, the
 * bar code scanner path and the shutdown of the screen's background thread. Queries are typed
 * through the SearchView found in the toolbar menu, and setQuery submits only when its second
 * argument is true. Flags set through backend.config() before a screen opens switch on the
 * features a test needs. searched() keeps only request bodies that carry a Query, so Home's own
 * list searches do not disturb the counts.
 */
package br.com.mibevel.search

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.base.widget.MibevelBarCodeScanner
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.model.Product
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    /** Taps Home's search button, as the user opens search. */
    private fun openSearch(home: HomeActivity): SearchActivity {
        shadowOf(home).clickMenuItem(R.id.menu_item_search)
        return AppStart.opened(home, SearchActivity::class.java)
    }

    private fun field(search: SearchActivity): SearchView {
        val toolbar = search.findViewById<Toolbar>(R.id.toolbar)
        // The search field is an action view of the toolbar menu, which may not be inflated yet
        // when the screen opens. The test waits for the item before reading it.
        AppTest.waitUntil { toolbar.menu.findItem(R.id.action_search) != null }
        return toolbar.menu.findItem(R.id.action_search).actionView as SearchView
    }

    private fun rows(search: SearchActivity) = AppStart.texts(search.findViewById(R.id.search_list))

    /** The next screen [from] opens, once it has. */
    private fun startedBy(from: Activity): Intent {
        var started: Intent? = null
        // Polls until [from] has started an activity. The assignment inside the lambda keeps the
        // intent found on the check that succeeds.
        AppTest.waitUntil { started = AppStart.started(from); started != null }
        return started!!
    }

    /** The searches of a typed query: Home's own lists (no query) may still be searching. */
    private fun searched() = backend.requests().filter { it.path() == "/search/criteria" }.map { it.json().asJsonObject }.filter { it.has("Query") }

    @Test
    fun searchShowsPopularTermsSuggestsFromThreeLettersAddsToTheCartAndOpensTheResults() {
        // Both flags are set before search opens: one fills the empty screen with a header and
        // popular terms, the other is expected to give suggestions the add-to-cart button tapped
        // below.
        backend.config("showPopularListOnSearch", true)
        backend.config("enableAddProductInSearchScreen", true)
        val search = openSearch(AppStart.home())
        val popular = search.getString(R.string.search_popular_searches)
        AppTest.waitUntil { rows(search).isNotEmpty() }
        assertEquals(listOf(popular, "smartphone", "fone de ouvido", "cafeteira", "tênis"), rows(search))
        val before = searched().size

        // Two letters send no search, and the third letter sends exactly one, for "fon" with Size
        // 5. The wait ends when the popular header gives way to suggestions.
        field(search).setQuery("fo", false)
        field(search).setQuery("fon", false)
        AppTest.waitUntil { rows(search).first() != popular }
        assertEquals(listOf("fon"), searched().drop(before).map { it["Query"].asString })
        assertEquals(5, searched().last()["Size"].asInt)
        assertTrue(rows(search).contains("Fone de Ouvido Lumo Bluetooth"))

        // The suggestion's add-to-cart button opens the quantity dialog. Its best installment line
        // is the label formatted with 10 and the price 19.99, followed by " sem juros". Confirming
        // posts exactly one cart add whose body contains 10041.
        search.findViewById<View>(R.id.small_product_add_to_cart).performClick()
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as ChooseQuantitySkuDialog
        assertEquals(search.getString(R.string.label_installments_up_to, 10, PriceFormatter.format(19.99f)) + " sem juros",
                dialog.findViewById<TextView>(R.id.dialog_choose_quantity_product_best_installment)!!.text.toString())
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        AppTest.waitUntil { !dialog.isShowing }
        assertTrue(backend.requests().single { it.path() == "/cart/product/add" }.body().contains("10041"))

        // Submitting "fone" opens the results, which show one product and the term in
        // search_result_term.
        field(search).setQuery("fone", true)
        val results = AppStart.opened(search, SearchResultActivity::class.java)
        val total = results.findViewById<TextView>(R.id.search_result_total)
        AppTest.waitUntil { total.text.isNotEmpty() }
        assertEquals("1 product", total.text.toString())
        assertEquals(results.getString(R.string.search_result_term, "fone"), results.findViewById<TextView>(R.id.search_result_term).text.toString())
    }

    @Test
    fun emptyOrShortQueriesSearchNothingAndSubmittedTermsComeBackAsRecent() {
        val home = AppStart.home()
        val search = openSearch(home)
        val before = searched().size
        // An empty submitted query and the two-letter "ca" neither search nor start a screen,
        // while "caf" searches once.
        field(search).setQuery("", true)
        field(search).setQuery("ca", false)
        field(search).setQuery("caf", false)
        AppTest.waitUntil { searched().size > before }
        assertEquals(listOf("caf"), searched().drop(before).map { it["Query"].asString })
        assertEquals(null, AppStart.started(search))

        // Submitting a full term starts the results. A newly opened search then lists that term
        // under the latest searches header.
        field(search).setQuery("cafeteira", true)
        assertEquals(SearchResultActivity::class.java.name, AppStart.started(search)?.component?.className)
        val again = openSearch(home)
        AppTest.waitUntil { rows(again).isNotEmpty() }
        assertEquals(listOf(again.getString(R.string.text_latest_searches), "cafeteira"), rows(again))
    }

    /** Taps the bar code button; the intent that opens the scanner. */
    private fun openScanner(search: SearchActivity): Intent {
        // Returns the scanner's intent so a test can feed a result back against that same request.
        search.findViewById<View>(R.id.search_code_reader).performClick()
        val scanner = shadowOf(search).nextStartedActivity
        assertEquals(MibevelBarCodeScanner::class.java.name, scanner.component?.className)
        return scanner
    }

    /** Search with the bar code button on and the camera allowed. */
    private fun searchWithScanner(): SearchActivity {
        backend.config("UseBarCodeScanner", true)
        // The flag and the camera permission are both in place before openSearch, so the screen
        // starts with them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return openSearch(AppStart.home())
    }

    /** A preview frame of [camera] (its luminance plane) showing the EAN-13 bar code of [ean]. */
    private fun frame(camera: Camera, ean: String): ByteArray {
        // For 640x480 the buffer is 640*480*3/2 = 460800 bytes, the YUV 4:2:0 size, filled with -1
        // (0xFF luminance, white). The bar code is encoded at 600 by 160 and drawn in black (0)
        // from row 160 and column 20, leaving 20 pixels on each side. Only the luminance plane is
        // drawn, and the chroma bytes stay at -1.
        val size = camera.parameters.previewSize
        val code = MultiFormatWriter().encode(ean, BarcodeFormat.EAN_13, size.width - 40, size.height / 3)
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        for (y in 0 until code.height) for (x in 0 until code.width) {
            if (code[x, y]) frame[(y + size.height / 3) * size.width + x + 20] = 0
        }
        return frame
    }

    @Test
    fun aScannedBarCodeOfOneProductOpensThatProduct() {
        val search = searchWithScanner()
        val request = openScanner(search)
        val scanner = Robolectric.buildActivity(MibevelBarCodeScanner::class.java, request).setup().get()

        // the camera hands the screen a frame with the bar code of product 1004
        val camera = Camera.open().apply { parameters = parameters.apply { setPreviewSize(640, 480) } }
        // The frame is fed straight to onPreviewFrame, and the scanner must finish with the EAN in
        // its "ean" extra. Handing that result back to search must start ProductActivity with
        // product 1004 serialized in its "Product" extra.
        scanner.onPreviewFrame(frame(camera, "7890000100410"), camera)
        AppTest.waitUntil { scanner.isFinishing }
        assertEquals("7890000100410", shadowOf(scanner).resultIntent.getStringExtra("ean"))

        shadowOf(search).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        val product = startedBy(search)
        assertEquals(ProductActivity::class.java.name, product.component?.className)
        assertEquals("1004", Gson().fromJson(product.getStringExtra("Product"), Product::class.java).id)
    }

    @Test
    fun aBarCodeOfSeveralProductsOpensTheirResultsAndAnUnknownOneIsNotFound() {
        val products = backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }
        // Gives product 1002's first SKU the EAN 7890000100113, so that code matches two products
        // and opens results listing both. The result is delivered directly, without running the
        // scanner.
        products.first { it["Id"].asString == "1002" }.getAsJsonArray("Skus")[0].asJsonObject.addProperty("EAN", "7890000100113")
        val search = searchWithScanner()

        shadowOf(search).receiveResult(openScanner(search), Activity.RESULT_OK, Intent().putExtra("ean", "7890000100113"))
        val results = Robolectric.buildActivity(SearchResultActivity::class.java, startedBy(search)).setup().get()
        val total = results.findViewById<TextView>(R.id.search_result_total)
        AppTest.waitUntil { total.text.isNotEmpty() }
        assertEquals("2 products", total.text.toString())

        // An EAN that matches no product must show a MibevelDialog.
        shadowOf(search).receiveResult(openScanner(search), Activity.RESULT_OK, Intent().putExtra("ean", "0000000000000"))
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? MibevelDialog)?.isShowing == true }
    }

    @Test
    fun closingSearchEndsItsBackgroundThread() {
        val home = AppStart.home()
        shadowOf(home).clickMenuItem(R.id.menu_item_search)
        // Threads are snapshotted after Home exists and before SearchActivity is built.
        // Subtracting the snapshot leaves only the SearchAdapter threads that the search screen
        // started.
        val before = Thread.getAllStackTraces().keys
        val search = Robolectric.buildActivity(SearchActivity::class.java, AppStart.started(home)).setup()
        val started = Thread.getAllStackTraces().keys.filter { it.name == "SearchAdapter" } - before
        // After pause, stop and destroy, each such thread gets up to 5 seconds to end. The test
        // fails if none was started or if any is still alive.
        search.pause().stop().destroy()
        started.forEach { it.join(5000) }
        assertTrue(started.isNotEmpty() && started.none { it.isAlive })
    }
}
