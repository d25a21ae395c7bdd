/*
 * Drives the cart screen end to end under Robolectric. Each test seeds the shared CartRepository
 * through CartManager, opens CartActivity through RedirectController, then acts on rows, footer
 * fields and menu items, and asserts on shown texts, the total label and the requests the backend
 * recorded. setUp must run before every test: it takes the backend, reloads the store, empties the
 * cart and builds the bare host Activity that redirects start from. Screen actions reach the
 * backend asynchronously, so nearly every step is followed by idle() or by AppTest.waitUntil
 * polling for a visible result. Tests that change backend.config call AppStart.loadStore again so
 * the app rereads the flags.
 */
package br.com.mibevel.cart

import android.app.Activity
import android.app.job.JobScheduler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.GiftActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.OfferingActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.WebviewActivity
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.job.CartsCleanerJob
import br.com.mibevel.cart.job.CartsCleanerSchedule
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.manager.CartsRepository
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.gift.presentation.choose.ChooseGiftDialog
import br.com.mibevel.product.ProductTesting
import br.com.mibevel.product.ProductTesting.idle
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.testing.AppStart
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.testing.AppStart.texts
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend

/**
 * The cart screen opened through the CART module against the stand-in, whose coupons, employee
 * codes, gifts and offerings come from data/cart_rules.json and freights from
 * data/freight_simulation.json.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CartTest {

    /**
     * Tests change its config and documents, and read back the requests it received to prove a
     * change went past the screen.
     */
    private lateinit var backend: StoreBackend
    /**
     * A plain Activity used only as the launch point for redirects; open() takes the next screen
     * started from it.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        AppStart.loadStore()
        // CartRepository is a process-wide instance, so emptying it here keeps one test's lines
        // out of the next.
        CartRepository.getInstance().clearCart()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Puts products (RealId to SKU and quantity) in the cart as the product page does. */
    private fun fill(vararg lines: Triple<String, String, Int>): Cart {
        // Set by the callback below; AppTest.waitUntil polls it because the add completes
        // asynchronously.
        var cart: Cart? = null
        CartManager.addProductItems(lines.map { (id, sku, quantity) ->
            CartItem().apply { this.id = id; skuId = sku; sellerId = "1"; this.quantity = quantity }
        }, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) { cart = result }
            // Inside this override, error(...) resolves to Kotlin's stdlib function, so a failed
            // add throws at once and fails the test instead of leaving waitUntil to time out.
            override fun onError(error: MibevelError) = error("add: ${error.message}")
        })
        AppTest.waitUntil { cart != null }
        // The cart as the add reported it, so callers can read its id, as the cart-link and
        // web-checkout tests do.
        return cart!!
    }

    private fun open(): CartActivity {
        RedirectController.redirect(host, ModuleName.CART)
        // The redirect only starts the screen; AppTest.next builds the activity that host started,
        // and idle() lets its first load bind the rows.
        val cart = AppTest.next(host, CartActivity::class.java)
        idle()
        return cart
    }

    private fun list(cart: CartActivity) = cart.findViewById<RecyclerView>(R.id.cart_recycler)

    private fun shown(cart: CartActivity): List<String> {
        idle()
        // Rows and footer texts are joined so assertions need not know which part holds a label.
        return texts(list(cart)) + texts(cart.findViewById(R.id.cart_footer))
    }

    /** Touches the row, held as a long press when [long], as a finger does. */
    private fun press(row: View, long: Boolean = false) {
        // row.left and row.top are relative to the parent, so x and y are the row's centre in the
        // recycler's own coordinates, the space that dispatchTouchEvent on the list expects.
        val list = row.parent as RecyclerView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding past ViewConfiguration.getLongPressTimeout() (plus 100 ms of margin) lets the
        // long click fire before ACTION_UP; 50 ms stays under the timeout, so the touch ends as a
        // plain tap.
        idle(if (long) ViewConfiguration.getLongPressTimeout() + 100L else 50L)
        // Both events carry the same downTime, so the list treats them as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun row(cart: CartActivity, name: String): View {
        idle()
        val list = list(cart)
        // Only laid-out children are searched; first throws NoSuchElementException when no row
        // shows the name, failing the test at once.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(name) }
    }

    private fun footer(cart: CartActivity): View {
        idle()
        val list = list(cart)
        // The footer is taken as the last laid-out child of the recycler, which holds only while
        // every row fits on screen; the tall screen set by the class's Config qualifier is what
        // keeps that true.
        return list.getChildAt(list.childCount - 1)
    }

    private fun done(edit: EditText, text: String) {
        edit.setText(text)
        // Setting the text alone sends nothing; the IME done action is what submits the field.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun total(cart: CartActivity) = cart.findViewById<TextView>(R.id.price_label).text.toString()

    @Test
    fun showsItemsAndTotalsThenChangesQuantityAndRemovesSomeThenAll() {
        fill(Triple("1004", "10041", 1), Triple("1006", "10061", 2), Triple("1010", "10101", 1))
        val cart = open()
        assertTrue(shown(cart).containsAll(listOf("Fone de Ouvido Lumo Bluetooth Branco", "Camiseta Passo Básica M")))
        // 199.9 + 2 × 149.9 + 49.9 = 549.6; the expected text goes through PriceFormatter, so the
        // assertion does not depend on the locale's format.
        assertEquals(PriceFormatter.format(199.9f + 2 * 149.9f + 49.9f), total(cart))

        // one more headphone
        row(cart, "Fone de Ouvido Lumo Bluetooth Branco").findViewById<View>(R.id.mutable_quantity_button_right).performClick()
        // Advances 1100 ms so that a delayed quantity update can go out before the wait for the
        // new total starts.
        idle(1100)
        // One more headphone: 2 × 199.9 + 2 × 149.9 + 49.9 = 749.5.
        AppTest.waitUntil { total(cart) == PriceFormatter.format(2 * 199.9f + 2 * 149.9f + 49.9f) }
        // Shows the new quantity went to the backend and was not only changed on screen.
        assertTrue(backend.requests().any { it.path() == "/cart/product/update" })

        // two lines picked by a long press, then deleted
        press(row(cart, "Fone de Ouvido Lumo Bluetooth Branco"), long = true)
        // Once the long press has started selection mode, a plain tap adds this second row to the
        // selection.
        press(row(cart, "Camiseta Passo Básica M"))
        cart.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete_item))
        ClientTesting.confirmDialog()
        // Three lines minus the two selected leaves one; waitUntil polls because the delete
        // completes asynchronously.
        AppTest.waitUntil { CartRepository.getInstance().getCart()!!.items!!.size == 1 }
        idle()
        // Only the 1006 line at quantity 2 is left, so the total is 2 × 149.9 = 299.8.
        assertEquals(PriceFormatter.format(2 * 149.9f), total(cart))

        cart.onOptionsItemSelected(RoboMenuItem(R.id.clear_cart_item))
        ClientTesting.confirmDialog()
        // Clearing the cart swaps the list for the empty-state view, so both visibilities are
        // checked.
        AppTest.waitUntil { cart.findViewById<View>(R.id.empty_cart).visibility == View.VISIBLE }
        assertEquals(View.GONE, list(cart).visibility)
    }

    @Test
    fun aQuantityAboveTheStockShowsTheBackendsMessageAndKeepsTheCart() {
        fill(Triple("1009", "10091", 5))
        val cart = open()
        row(cart, "Tênis Passo Leve Corrida 39").findViewById<View>(R.id.mutable_quantity_button_right).performClick()
        idle(1100)
        // The backend rejects quantity 6 for a product with 5 in stock, and its message is shown
        // as a toast.
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "Only 5 available" }
        // The rejected change must leave the cart as it was: 5 × 349.9 = 1749.5, and the counter
        // still reads 5.
        assertEquals(PriceFormatter.format(5 * 349.9f), total(cart))
        assertEquals("5", row(cart, "Tênis Passo Leve Corrida 39").findViewById<TextView>(R.id.mutable_quantity_button_middle).text.toString())
    }

    @Test
    fun appliesAndRemovesACouponAndAnEmployeeCode() {
        // Turns on the employee-code field; loadStore must run again, before the cart opens, for
        // the app to read the flag.
        backend.config("HasAddEmployee", true)
        AppStart.loadStore()
        fill(Triple("1006", "10061", 2))
        val cart = open()

        done(footer(cart).findViewById(R.id.input_mibevel_coupon), "NAOEXISTE")
        // An unknown coupon leaves the total alone and surfaces the backend's message as a toast.
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "Cupom inválido ou expirado" }
        done(footer(cart).findViewById(R.id.input_mibevel_coupon), "BEMVINDO10")
        // BEMVINDO10 on 2 × 149.9 = 299.8 takes 29.98 off (10%), leaving 269.82; the discount
        // label shows the 29.98.
        AppTest.waitUntil { total(cart) == PriceFormatter.format(269.82f) }
        assertEquals(PriceFormatter.format(29.98f), cart.findViewById<TextView>(R.id.price_discount_label).text.toString())
        footer(cart).findViewById<View>(R.id.button_mibevel_coupon_remove).performClick()
        // Removing the coupon restores the undiscounted 299.8.
        AppTest.waitUntil { total(cart) == PriceFormatter.format(299.8f) }

        done(footer(cart).findViewById(R.id.cart_footer_employee_code), "V999")
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "Código de vendedor não encontrado" }
        done(footer(cart).findViewById(R.id.cart_footer_employee_code), "V100")
        // A known code fills the footer with the employee's name in place of the input.
        AppTest.waitUntil { texts(footer(cart)).contains("Ana Souza") }
        footer(cart).findViewById<View>(R.id.cart_footer_employee_remove).performClick()
        // Removing the employee shows the code input again, and the stored cart's employee is
        // cleared.
        AppTest.waitUntil { footer(cart).findViewById<View>(R.id.cart_footer_employee_code).isShown }
        assertTrue(CartRepository.getInstance().getCart()!!.employee == null)
    }

    @Test
    fun aPostalCodeShowsTheFreightsForTheCart() {
        fill(Triple("1006", "10061", 1))
        val cart = open()
        footer(cart).findViewById<EditText>(R.id.cart_footer_freight_postal_code).setText("99999")
        // The first postal code is rejected with a toast, and no options are offered.
        footer(cart).findViewById<View>(R.id.cart_footer_freight_calculate).performClick()
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "CEP inválido ou não atendido" }

        footer(cart).findViewById<EditText>(R.id.cart_footer_freight_postal_code).setText("01310-100")
        footer(cart).findViewById<View>(R.id.cart_footer_freight_calculate).performClick()
        // The options control only shows once a valid postal code has brought freights back.
        AppTest.waitUntil { footer(cart).findViewById<View>(R.id.cart_footer_freight_options).isShown }
        footer(cart).findViewById<View>(R.id.cart_footer_freight_options).performClick()
        idle()
        // The options open in a dialog, so its texts are read from the latest dialog's window
        // rather than from the cart.
        val freights = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(freights.toString(), freights.containsAll(listOf("Entrega normal", "Entrega expressa", PriceFormatter.format(9.9f), PriceFormatter.format(19.9f))))
    }

    @Test
    fun aCouponGrantsAGiftChosenInTheDialogAndChangedOnTheGiftScreen() {
        fill(Triple("1006", "10061", 1))
        val cart = open()
        done(footer(cart).findViewById(R.id.input_mibevel_coupon), "PRESENTE")
        var dialog: ChooseGiftDialog? = null
        // The lambda both stores the dialog and reports whether one was found; lastOrNull with
        // isShowing skips dialogs that were dismissed but are still in the shadow's list.
        AppTest.waitUntil { dialog = ShadowDialog.getShownDialogs().filterIsInstance<ChooseGiftDialog>().lastOrNull { it.isShowing }; dialog != null }
        idle()
        val options = dialog!!.findViewById<RecyclerView>(R.id.choose_gift_list)!!
        // Ticks the first gift offered, then confirms; the dialog closes and the chosen gift
        // appears as a cart line marked with the gift label.
        options.getChildAt(0).findViewById<CheckBox>(R.id.selectable_gift_check).performClick()
        dialog!!.findViewById<View>(R.id.choose_gift_select)!!.performClick()
        AppTest.waitUntil { !dialog!!.isShowing }
        AppTest.waitUntil { texts(list(cart)).contains("Camiseta Passo Básica M") }
        assertTrue(row(cart, "Camiseta Passo Básica M").findViewById<View>(R.id.cart_item_gift_label).isShown)

        footer(cart).findViewById<View>(R.id.cart_footer_gifts).performClick()
        val gifts = AppTest.next(cart, GiftActivity::class.java)
        val giftList = gifts.findViewById<android.widget.ListView>(R.id.gift_list)
        idle()
        // Only laid-out ListView children are searched; when the bag is missing, the error lists
        // the texts that were shown, to ease diagnosis.
        val bag = (0 until giftList.childCount).map { giftList.getChildAt(it) }.firstOrNull { texts(it).contains("Mochila Passo Urbana") }
                ?: error("gifts: " + texts(giftList))
        bag.performClick()
        gifts.findViewById<View>(R.id.gift_save).performClick()
        AppTest.waitUntil { gifts.isFinishing }
        // Hands the gift screen's result back to the cart as the system would on finish; without
        // it the cart never learns of the change.
        ClientTesting.returnResult(cart, gifts)
        val shown = texts(list(cart).also { idle() })
        // The replacement must both add the bag and drop the T-shirt it replaced.
        assertTrue(shown.toString(), shown.contains("Mochila Passo Urbana") && !shown.contains("Camiseta Passo Básica M"))
    }

    @Test
    fun raisingAQuantityThatGrantsAGiftOffersItsChoice() {
        // With this flag set, a gift granted by the cart has to be chosen before buying, which is
        // why raising the quantity opens the choice.
        backend.config("canNotBuyWithUnselectedGift", true)
        AppStart.loadStore()
        fill(Triple("1006", "10061", 1))
        val cart = open()
        // Raising 1006 to quantity 2 is what grants the gift here; the row is found by the product
        // name that line shows.
        row(cart, "Liquidificador Casa Forte 900 W 110 V").findViewById<View>(R.id.mutable_quantity_button_right).performClick()
        idle(1100)
        var dialog: ChooseGiftDialog? = null
        AppTest.waitUntil { dialog = ShadowDialog.getShownDialogs().filterIsInstance<ChooseGiftDialog>().lastOrNull { it.isShowing }; dialog != null }
        idle()
        assertTrue(texts(dialog!!.window!!.decorView).contains("Camiseta Passo Básica M"))
    }

    @Test
    fun anItemTakesAnOfferingAndDropsIt() {
        fill(Triple("1003", "10031", 1))
        val cart = open()
        // Opens the offering screen from the TV's row, picks the card named [name], saves, and
        // feeds the result back to the cart.
        fun choose(name: String) {
            row(cart, "Smart TV Lumo 50 polegadas 4K").findViewById<View>(R.id.cart_item_offering_choose).performClick()
            val offering = AppTest.next(cart, OfferingActivity::class.java)
            val cards = offering.findViewById<RecyclerView>(R.id.oferring_recycler)
            // Scrolls to the last card so that cards at the end of the list are laid out and can
            // be found by tapRow.
            cards.scrollToPosition(cards.adapter!!.itemCount - 1)
            ProductTesting.tapRow(cards, name)
            offering.findViewById<View>(R.id.save_offering_button).performClick()
            AppTest.waitUntil { offering.isFinishing }
            ClientTesting.returnResult(cart, offering)
            idle()
        }
        choose("Garantia estendida 24 meses")
        assertTrue(shown(cart).contains(cart.getString(R.string.cart_item_offering_selected, "Garantia estendida 24 meses")))
        // The TV at 2499 plus the 24-month warranty at 349 gives 2848.
        assertEquals(PriceFormatter.format(2848f), total(cart))

        choose(cart.getString(R.string.offering_none))
        assertTrue(shown(cart).contains(cart.getString(R.string.cart_item_offering_choose)))
        // Choosing the "none" option drops the warranty: the row offers the choice again and the
        // total falls back to 2499.
        assertEquals(PriceFormatter.format(2499f), total(cart))
    }

    @Test
    fun continuesShoppingOrValidatesAndGoesToCheckout() {
        // With validation before checkout on, the payment button calls /cart/validate first and
        // only then starts the checkout.
        backend.config("enableCartValidationBeforeStartCheckout", true)
        AppStart.loadStore()
        fill(Triple("1006", "10061", 1))
        val cart = open()
        cart.findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        AppTest.waitUntil { shadowOf(cart).peekNextStartedActivity() != null }
        assertTrue(backend.requests().any { it.path() == "/cart/validate" })
        // nextStartedActivity takes the intent off the queue, so the call after the next tap sees
        // only the screen that tap started.
        assertEquals(br.com.mibevel.base.CheckoutActivity::class.java.name, shadowOf(cart).nextStartedActivity.component?.className)

        cart.findViewById<View>(R.id.btn_continue_shopping).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(cart).nextStartedActivity.component?.className)
        // Continue shopping opens Home and also finishes the cart.
        assertTrue(cart.isFinishing)
    }

    @Test
    fun anItemSoldOutSinceStaysOutOfCheckoutAndTheWebCheckoutAsksForLogin() {
        backend.config("enableCartValidationBeforeStartCheckout", true)
        AppStart.loadStore()
        fill(Triple("1006", "10061", 2))
        val cart = open()
        // Drops the first seller's stock for 1006 to 1 while the cart holds 2, so the next
        // validation fails.
        backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }.first { it["Id"].asString == "1006" }
                .getAsJsonArray("Skus")[0].asJsonObject.getAsJsonArray("Sellers")[0].asJsonObject.addProperty("Quantity", 1)
        cart.findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        AppTest.waitUntil { backend.requests().any { it.path() == "/cart/validate" } }
        // Gives a late screen start time to happen before asserting that none did.
        idle(500)
        assertEquals(null, shadowOf(cart).nextStartedActivity)

        backend.config("hasWebviewCheckout", true)
        AppStart.loadStore()
        cart.findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        // With the web checkout on and no client signed in, the same button starts the login
        // screen instead of validating.
        assertEquals(br.com.mibevel.base.LoginActivity::class.java.name, shadowOf(cart).nextStartedActivity.component?.className)
    }

    @Test
    fun theWebCheckoutOpensTheCartsPageForASignedInClient() {
        backend.config("hasWebviewCheckout", true)
        // Both flags are set before loadStore, so the signed-in client's token goes with requests
        // and the web checkout is used.
        backend.config("addClientTokenInHeader", true)
        AppStart.loadStore()
        val id = fill(Triple("1006", "10061", 1)).id
        ClientTesting.signIn("ana@example.com", "senha123")
        val cart = open()
        cart.findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        val web = AppTest.next(cart, WebviewActivity::class.java)
        val page = shadowOf(web.findViewById<WebView>(R.id.webview_checkout))
        AppTest.waitUntil { page.lastLoadedUrl != null }
        // The WebView loads the backend origin followed by /checkout/ and the id of the cart
        // filled above.
        assertEquals(backend.origin() + "/checkout/" + id, page.lastLoadedUrl)
    }

    @Test
    fun aCartLinkSwitchesToThatCart() {
        // Keeps the first cart's id, then clears and fills a second cart, so the link below must
        // switch away from the cart in use.
        val shared = fill(Triple("1010", "10101", 1)).id
        CartRepository.getInstance().clearCart()
        fill(Triple("1004", "10041", 1))

        // Home is started with a cart deep link carrying the kept id, and it opens the cart
        // screen.
        val home = AppStart.home("eletrum://cart/$shared")
        val cart = AppStart.opened(home, CartActivity::class.java)
        // Waits until the repository's cart is the linked one and its rows have been bound.
        AppTest.waitUntil { CartRepository.getInstance().getCart()?.id == shared && texts(list(cart)).isNotEmpty() }
        assertTrue(shown(cart).contains("Camiseta Passo Básica M"))
        assertFalse(shown(cart).contains("Fone de Ouvido Lumo Bluetooth Branco"))
    }

    @Test
    fun theCleanerJobDropsStoredCartsOlderThanFifteenDays() {
        val carts = CartsRepository.getInstance()
        // Each cart key has its own stored cart; the two saved here are the one the cleaner must
        // drop and the one it must keep.
        carts.changeCartKey("loja-velha")
        carts.saveCart(Cart().apply { id = "velho" })
        carts.changeCartKey("loja-nova")
        carts.saveCart(Cart().apply { id = "novo" })
        carts.changeCartKey("")
        val context = RuntimeEnvironment.getApplication()
        val scheduler = context.getSystemService(JobScheduler::class.java)
        // Storing carts leaves the cleaner job scheduled under CartsCleanerSchedule.JOB_ID; the
        // check is on its service class.
        assertEquals(CartsCleanerJob::class.java.name, scheduler.getPendingJob(CartsCleanerSchedule.JOB_ID)!!.service.className)

        // the old one was saved sixteen days ago
        MibevelConfig.getInstance().getSharedPreferences(context).edit()
                .putLong("MibevelCart_loja-velhaTTL", System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000).commit()
        // Ages the old cart's TTL by 16 days (16 × 24 × 60 × 60 × 1000 = 1,382,400,000 ms before
        // now), then runs the job body directly rather than through the scheduler.
        Robolectric.buildService(CartsCleanerJob::class.java).create().get().onStartJob(null)
        assertEquals(null, carts.getCartByKey("loja-velha"))
        // The cart saved just now is younger than fifteen days, so it must survive the run.
        assertEquals("novo", carts.getCartByKey("loja-nova")?.id)
    }
}
