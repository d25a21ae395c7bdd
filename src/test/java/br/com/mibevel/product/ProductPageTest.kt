/*
 * Robolectric tests of the product page, run at a fixed screen size. Each test opens the page
 * through RedirectController with ModuleName.PRODUCT, then works the colour and size pickers, the
 * quantity control, freight simulation, ratings, related products, the SKU list and notify-me.
 * Assertions read the views' visible texts, the cart kept by CartRepository and the method and
 * path of each request the backend recorded. setUp sets the discount flag, loads the store and
 * empties the cart before any page is opened. Tests that change backend documents or config do so
 * before open, or before loading the store again, so the page reads the changed data.
 */
package br.com.mibevel.product

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.NotifyMeActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.ProductRatingsActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.presentation.freight.simulation.FreightSimulationDialog
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.product.ProductTesting.find
import br.com.mibevel.product.ProductTesting.idle
import br.com.mibevel.product.ProductTesting.product
import br.com.mibevel.product.ProductTesting.tapRow
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.product.widget.SmallProductView
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppStart.texts
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

/**
 * The product page (data/products.json 1013: colour Azul or Preto, size P or M, Preto M out of
 * stock) opened through the PRODUCT module, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProductPageTest {

    private lateinit var backend: StoreBackend
    private lateinit var host: Activity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // Set before AppStart.loadStore, so the loaded store has the discount flag on for every
        // test.
        backend.config("hasDiscountFlag", true)
        AppStart.loadStore()
        // Empties the cart, so cartQuantities shows only what this test added.
        CartRepository.getInstance().clearCart()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Opens the product page as a banner, card or link does: through the PRODUCT module. */
    private fun open(param: Any, from: Activity = host): ProductActivity {
        // param is passed after the module and 7894; the helper accepts a Uri, a SearchCriteria or
        // a Product alike.
        RedirectController.redirect(from, ModuleName.PRODUCT, 7894, param)
        val page = AppTest.next(from, ProductActivity::class.java)
        // Waits for either outcome, so an unknown product, whose page finishes without a name, can
        // also be opened through this helper.
        AppTest.waitUntil { page.isFinishing || page.findViewById<TextView>(R.id.product_name).text.isNotEmpty() }
        return page
    }

    /**
     * Picker 0 is the colour and picker 1 the size; each child's widget_product_variation_view is
     * the list that tapRow clicks by text.
     */
    private fun picker(page: Activity, index: Int): RecyclerView =
            page.findViewById<ViewGroup>(R.id.product_variations).getChildAt(index).findViewById(R.id.widget_product_variation_view)

    private fun pick(page: Activity, colour: String, size: String) {
        tapRow(picker(page, 0), colour)
        tapRow(picker(page, 1), size)
    }

    /**
     * Keyed by SKU id; throws if no cart exists yet, so it is called only after something was
     * added.
     */
    private fun cartQuantities(): Map<String, Int> =
            CartRepository.getInstance().getCart()!!.items.associate { it.skuId to it.quantity }

    /**
     * Each entry reads as "METHOD /path", which is the form the assertions match on.
     */
    private fun paths() = backend.requests().map { it.method() + " " + it.path() }

    /**
     * The most recently shown dialog that is still showing, or null.
     */
    private fun shownDialog(): android.app.Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    @Test
    fun opensByProductIdRealIdCriteriaOrProduct() {
        // The same product is opened four ways: by both link forms, by criteria and by a Product
        // object.
        val pages = listOf(
                open(Uri.parse("eletrum://product/p/1013")),
                open(Uri.parse("eletrum://product/id/1013")),
                open(SearchCriteria().apply { productId = "1013" }),
                open(product(backend, "1013")))
        // Between them, the four openings must hit both the criteria search and the direct product
        // fetch.
        assertTrue(paths().containsAll(listOf("POST /search/criteria", "GET /api/product/1013")))

        for (page in pages) {
            assertEquals("Camisa Polo Trama Piquet", page.findViewById<TextView>(R.id.product_name).text.toString())
            // Sale and list prices: 1 − 89.9 / 119.9 ≈ 0.250, which matches the 25% that the
            // discount view must show.
            assertTrue(texts(page.window.decorView).containsAll(listOf(PriceFormatter.format(89.9f), PriceFormatter.format(119.9f),
                    "Malha piquet com gola e punhos canelados.", "Composição", "100% algodão")))
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.product_installment).visibility)
            assertTrue(texts(page.findViewById(R.id.product_discount)).single().contains("25%"))
            // The product has a single image, so the image pager has exactly one page.
            assertEquals(1, page.findViewById<ViewPager>(R.id.product_images).adapter!!.count)
        }
    }

    @Test
    fun pickColourSizeAndQuantityThenAddToCart() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        // Preto P is in stock, and tapping plus once raises the quantity from 1 to 2.
        pick(page, "Preto", "P")
        page.findViewById<View>(R.id.widget_product_variation_quantity_plus).performClick()
        page.findViewById<View>(R.id.product_add_to_cart).performClick()

        // A successful add finishes the page with RESULT_OK.
        AppTest.waitUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(mapOf("10133" to 2), cartQuantities())
    }

    @Test
    fun productCardAddsThroughTheQuantityDialog() {
        // Turning on buying from the shelf needs the store loaded again; only then do product
        // cards show their add button.
        backend.config("hasBuyInShelf", true)
        AppStart.loadStore()
        val page = open(Uri.parse("eletrum://product/id/1013"))
        val related = page.findViewById<RecyclerView>(R.id.horizontal_product_list_view)
        AppTest.waitUntil { related.childCount > 0 }
        // Lets the freshly laid-out cards finish binding before their texts are read.
        idle()
        val card = (0 until related.childCount).map { related.getChildAt(it) }.first { texts(it).contains("Bermuda Trama Sarja") }
        card.findViewById<View>(R.id.adapter_grid_product_add_cart).performClick()
        idle()

        // The card's add button opens the quantity dialog, whose pickers sit inside a pager and
        // are found by widget type.
        val dialog = shownDialog() as ChooseQuantitySkuDialog
        val pager = dialog.findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations)!!
        // Picks Cinza and 42 and taps plus once, so SKU 10144 goes in with quantity 2.
        tapRow(find(pager, MibevelProductVariationColor::class.java).single().findViewById(R.id.widget_product_variation_view), "Cinza")
        tapRow(find(pager, MibevelProductVariationSize::class.java).single().findViewById(R.id.widget_product_variation_view), "42")
        find(pager, MibevelProductVariationQuantity::class.java).single().findViewById<View>(R.id.widget_product_variation_quantity_plus).performClick()
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()

        AppTest.waitUntil { !dialog.isShowing }
        assertEquals(mapOf("10144" to 2), cartQuantities())
    }

    @Test
    fun quantityDialogOfAProductWithoutVariationsAddsItsSku() {
        var chosen: Sku? = null
        val dialog = ChooseQuantitySkuDialog.create(host, object : ChooseQuantitySkuDialog.Listener {
            override fun onSelected(product: Product, sku: Sku, quantity: Int) { chosen = sku }
        }, product(backend, "1001").apply { OrderedVarations.clear() })
        dialog.show()
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        // The listener receives the SKU chosen; for this product it must be 10011.
        assertEquals("10011", chosen?.id)
    }

    @Test
    fun freightSimulationShowsTheOptionsForAPostalCode() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        // The freight box works only once a full variation is picked, so the colour and size are
        // chosen before the postal code is typed.
        pick(page, "Azul", "M")
        page.findViewById<EditText>(R.id.widget_product_freight_cep).setText("01310100")

        val label = page.findViewById<TextView>(R.id.widget_product_freight_label)
        AppTest.waitUntil { label.text.isNotEmpty() }
        // the cheapest option first
        assertEquals("Retirar na loja", label.text.toString())
        page.findViewById<View>(R.id.widget_product_freight_more_options).performClick()
        // The more-options dialog lists all three options and echoes the typed code in its
        // hyphenated form.
        val options = texts((shownDialog() as FreightSimulationDialog).window!!.decorView)
        assertTrue(options.containsAll(listOf("Retirar na loja", "Entrega normal", "Entrega expressa")))
        assertTrue(options.any { it.contains("01310-100") })
    }

    @Test
    fun freightSimulationShowsTheCheapestOfTwoClosePrices() {
        // Sets option 1 of region 1 to 14.6, making it the cheapest there, so the label must
        // switch to Entrega expressa.
        backend.doc("freight_simulation").getAsJsonArray("Regions")[1].asJsonObject.getAsJsonArray("Options")[1].asJsonObject.addProperty("Price", 14.6)
        val page = open(Uri.parse("eletrum://product/id/1013"))
        pick(page, "Azul", "M")
        page.findViewById<EditText>(R.id.widget_product_freight_cep).setText("13010100")

        val label = page.findViewById<TextView>(R.id.widget_product_freight_label)
        AppTest.waitUntil { label.text.isNotEmpty() }
        assertEquals("Entrega expressa", label.text.toString())
    }

    @Test
    fun aPostalCodeOutOfEveryRegionShowsTheBackendsMessage() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        pick(page, "Azul", "M")
        // A code in no region: the backend's message fills the label, the no-freight view shows
        // and more options hides.
        page.findViewById<EditText>(R.id.widget_product_freight_cep).setText("00000001")

        val label = page.findViewById<TextView>(R.id.widget_product_freight_label)
        AppTest.waitUntil { label.text.isNotEmpty() }
        assertEquals("CEP inválido ou não atendido", label.text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.widget_product_freight_no_available_freight).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.widget_product_freight_more_options).visibility)
    }

    @Test
    fun ratingsPreviewOpensEveryReviewPageByPage() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        // The preview shows only the first reviews; the fourth title must be absent.
        val preview = page.findViewById<RecyclerView>(R.id.product_rating_view)
        AppTest.waitUntil { preview.childCount > 0 }
        idle()
        assertTrue(texts(preview).containsAll(listOf("Ótima camisa", "Gostei", "Comprarei de novo")))
        assertFalse(texts(preview).contains("Tamanho justo"))
        (0 until preview.childCount).map { preview.getChildAt(it) }
                .first { texts(it).contains(page.getString(R.string.product_rating_see_all)) }.performClick()

        val all = AppTest.next(page, ProductRatingsActivity::class.java)
        // The full ratings screen wraps its RecyclerView in a SuperRecyclerView.
        val list = all.findViewById<com.malinskiy.superrecyclerview.SuperRecyclerView>(R.id.product_rating_view).recyclerView
        // scrolling to the end asks for the next page, until an empty one
        AppTest.waitUntil {
            idle()
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // Each pass scrolls to the last row to request the next page; it ends with 7 reviews
            // after 3 requests, the last one returning none.
            list.adapter!!.itemCount == 7 && backend.requests().count { it.path() == "/search/product/rating" } == 3
        }
    }

    @Test
    fun relatedProductsAreTheCategorysOthersAndOpenTheirPage() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        val related = page.findViewById<RecyclerView>(R.id.horizontal_product_list_view)
        AppTest.waitUntil { related.childCount > 0 }
        idle()
        assertTrue(texts(related).contains("Bermuda Trama Sarja"))
        // The related list draws on the same category but leaves out the product being viewed.
        assertFalse(texts(related).contains("Camisa Polo Trama Piquet"))

        val card = (0 until related.childCount).map { related.getChildAt(it) }.first { texts(it).contains("Bermuda Trama Sarja") }
        // Tapping a card opens another ProductActivity for that product.
        card.performClick()
        val other = AppTest.next(page, ProductActivity::class.java)
        AppTest.waitUntil { other.findViewById<TextView>(R.id.product_name).text.isNotEmpty() }
        assertEquals("Bermuda Trama Sarja", other.findViewById<TextView>(R.id.product_name).text.toString())
    }

    /** The notify-me screen of the running shoe (1013), opened from its product page, with Ana's e-mail typed. */
    private fun notifyMe(): NotifyMeActivity {
        // Opened on product 1013 without picking a variation, so the notify screen chooses the
        // out-of-stock SKU itself.
        val page = open(Uri.parse("eletrum://product/id/1013"))
        page.findViewById<View>(R.id.product_notify_me).performClick()
        val notify = AppTest.next(page, NotifyMeActivity::class.java)
        notify.findViewById<EditText>(R.id.notify_me_email).setText("ana@example.com")
        return notify
    }

    @Test
    fun notifyMeRecordsTheEmailForTheOutOfStockSku() {
        val notify = notifyMe()
        // The button id is spelled notity_me_button in resources and is used here exactly as
        // spelled.
        notify.findViewById<View>(R.id.notity_me_button).performClick()
        AppTest.waitUntil { notify.isFinishing }
        // The backend must hold exactly one record, with the typed e-mail and SKU 10134.
        val recorded = backend.data("notify_me").asJsonArray.single().asJsonObject
        assertEquals("ana@example.com", recorded["Email"].asString)
        assertEquals("10134", recorded["SkuId"].asString)
    }

    @Test
    fun notifyMeSendsTheSkuOfEveryShownVariation() {
        // Preto P out of stock too, listed with its colour alone: the size shown is still M
        val preto = backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }.single { it["Id"].asString == "1013" }.getAsJsonArray("Skus")[2].asJsonObject
        preto.getAsJsonObject("Variations").remove("Tamanho")
        // Seller 0's Quantity set to 0 makes that SKU out of stock.
        preto.getAsJsonArray("Sellers")[0].asJsonObject.addProperty("Quantity", 0)
        val notify = notifyMe()
        notify.findViewById<View>(R.id.notity_me_button).performClick()
        AppTest.waitUntil { notify.isFinishing }
        // With that change the request is still for SKU 10134, because the size shown stays M.
        assertEquals("10134", backend.data("notify_me").asJsonArray.single().asJsonObject["SkuId"].asString)
    }

    @Test
    fun notifyMeOffersTheSizeOnceTheColourIsPicked() {
        // Azul M and Preto P out of stock, Preto M in stock
        val skus = backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }.single { it["Id"].asString == "1013" }.getAsJsonArray("Skus")
        // Sets seller stock for SKUs 1, 2 and 3 to 0, 0 and 5; this leaves two out-of-stock
        // choices.
        listOf(1 to 0, 2 to 0, 3 to 5).forEach { (i, n) -> skus[i].asJsonObject.getAsJsonArray("Sellers")[0].asJsonObject.addProperty("Quantity", n) }
        val notify = notifyMe()
        val pickers = notify.findViewById<ViewGroup>(R.id.notity_me_container)

        // With only the colour picked, sending must not reach the backend.
        tapRow(pickers.getChildAt(0).findViewById(R.id.widget_product_variation_view), "Preto")
        notify.findViewById<View>(R.id.notity_me_button).performClick()
        idle()
        assertFalse(paths().contains("POST /search/product/callme"))
        // Picking size P completes the choice, and SKU 10133 is recorded.
        tapRow(pickers.getChildAt(1).findViewById(R.id.widget_product_variation_view), "P")
        notify.findViewById<View>(R.id.notity_me_button).performClick()
        AppTest.waitUntil { notify.isFinishing }
        assertEquals("10133", backend.data("notify_me").asJsonArray.single().asJsonObject["SkuId"].asString)
    }

    @Test
    fun skuListAddsEverySkuWithItsQuantity() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        page.findViewById<View>(R.id.product_sku_list).performClick()
        // Peeks at the for-result request without consuming it, so that AppTest.next can still
        // take the activity and its result can be fed back later.
        val request = shadowOf(page).peekNextStartedActivityForResult()
        val skus = AppTest.next(page, ProductSkuListActivity::class.java)
        idle()
        val rows = find(skus.findViewById(R.id.sku_list), SmallProductView::class.java)
        // Four SKUs; the last, Preto M, is out of stock, so its quantity button is hidden.
        assertEquals(4, rows.size)
        // Preto M is out of stock: its row offers no quantity
        assertFalse(rows[3].addToCartQuantityButton.isShown)

        // Row 0 gets 1 and row 2 gets 2 after one tap of its right button, so the total is 3 ×
        // 89.9.
        rows[0].addToCartQuantityButton.performClick()
        rows[2].addToCartQuantityButton.performClick()
        rows[2].addToCartQuantityButton.findViewById<View>(R.id.mutable_quantity_button_right).performClick()
        idle()
        assertEquals(PriceFormatter.format(3 * 89.9f), skus.findViewById<TextView>(R.id.sku_list_total).text.toString())
        skus.findViewById<View>(R.id.sku_list_add_to_cart).performClick()

        AppTest.waitUntil { skus.isFinishing }
        assertEquals(mapOf("10131" to 1, "10133" to 2), cartQuantities())
        // Feeding the SKU list's result back to the product page must make that page finish with
        // RESULT_OK too.
        shadowOf(page).receiveResult(request.intent, shadowOf(skus).resultCode, null)
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    // ---------------------------------------------------------------------------------------
    // Rules and error paths

    @Test
    fun buyingBeforeChoosingAsksForTheVariationsAndSendsNothing() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        // Neither Add nor the disabled freight box acts without a variation; each one shows a
        // label_choose_model dialog.
        page.findViewById<View>(R.id.product_add_to_cart).performClick()
        // the freight box asks for them too
        page.findViewById<View>(R.id.widget_product_freight_disabled_click).performClick()

        val dialogs = ShadowDialog.getShownDialogs().filterIsInstance<MibevelDialog>().filter { it.isShowing }
        assertEquals(2, dialogs.size)
        assertTrue(dialogs.all { it.description.toString() == page.getString(R.string.label_choose_model) })
        assertFalse(page.isFinishing)
        // Nothing is sent: there is no cart add and no freight request.
        assertFalse(paths().any { it.startsWith("POST /cart/product/add") || it.startsWith("POST /cart/freight") })
    }

    @Test
    fun aColourWithOneSizeInStockPicksItAndTheOtherCantBeChosen() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        // Preto M is out of stock, so the size picker moves to P, the only size Preto has in
        // stock.
        pick(page, "Preto", "M")

        val size = page.findViewById<ViewGroup>(R.id.product_variations).getChildAt(1) as MibevelProductVariation
        assertEquals("P", size.selected)
        page.findViewById<View>(R.id.product_add_to_cart).performClick()
        AppTest.waitUntil { page.isFinishing }
        // The added SKU is therefore Preto P, 10133.
        assertEquals(mapOf("10133" to 1), cartQuantities())
    }

    @Test
    fun aProductWithoutVariationsIsBoughtAsItIsUnlessOutOfStock() {
        // A product with no variations is added as is, with quantity 1.
        val phone = open(Uri.parse("eletrum://product/id/1001"))
        phone.findViewById<View>(R.id.product_add_to_cart).performClick()
        AppTest.waitUntil { phone.isFinishing }
        assertEquals(mapOf("10011" to 1), cartQuantities())

        val speaker = open(Uri.parse("eletrum://product/id/1005"))
        val add = speaker.findViewById<TextView>(R.id.product_add_to_cart)
        // An out-of-stock product instead disables Add, shows the out-of-stock text and offers
        // notify-me.
        assertFalse(add.isEnabled)
        assertEquals(speaker.getString(R.string.error_product_out_of_stock), add.text.toString())
        assertEquals(View.VISIBLE, speaker.findViewById<View>(R.id.product_notify_me).visibility)
    }

    @Test
    fun anUnknownProductClosesThePage() {
        // Both link forms with an unknown id must finish their page.
        val byRealId = open(Uri.parse("eletrum://product/id/9999"))
        val byId = open(Uri.parse("eletrum://product/p/9999"))
        AppTest.waitUntil { byRealId.isFinishing && byId.isFinishing }
    }

    @Test
    fun aProductEntirelyInStockOffersNoNotifyMe() {
        val page = open(Uri.parse("eletrum://product/id/1014"))
        // With every SKU in stock, notify-me is hidden and the SKU list is offered.
        assertEquals(View.GONE, page.findViewById<View>(R.id.product_notify_me).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.product_sku_list).visibility)
    }

    @Test
    fun notifyMeWithABadEmailSendsNothing() {
        val page = open(Uri.parse("eletrum://product/id/1013"))
        page.findViewById<View>(R.id.product_notify_me).performClick()
        val notify = AppTest.next(page, NotifyMeActivity::class.java)
        val email = notify.findViewById<EditText>(R.id.notify_me_email)
        // An incomplete e-mail sets an error on the field, keeps the screen open and sends no
        // request.
        email.setText("ana@")
        notify.findViewById<View>(R.id.notity_me_button).performClick()
        idle()

        assertEquals(notify.getString(R.string.error_invalid_email_format), email.error?.toString())
        assertFalse(notify.isFinishing)
        assertFalse(paths().contains("POST /search/product/callme"))
    }
}
