/*
 * Covers the subscription module under Robolectric against the backend's JSON documents: offering
 * a subscription on a product and a cart item, the list and details screens, the manage menu, the
 * choose screens, the about page, a failed load and the module switched off. setUp lets
 * HttpURLConnection send PATCH, turns the module on, reloads the store, empties the cart and
 * creates a bare host Activity that redirects start from. Helpers lay out RecyclerViews so their
 * rows exist and hand results from the choose screens back to details. Each action is checked both
 * on screen and in the backend document that group() reads live.
 */
package br.com.mibevel.subscription

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.product.ProductTesting
import br.com.mibevel.product.ProductTesting.find
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.address.SubscriptionChooseAddressActivity
import br.com.mibevel.subscription.presentation.choose.creditcard.SubscriptionChooseCreditCardActivity
import br.com.mibevel.subscription.presentation.choose.frequency.SubscriptionChooseFrequencyActivity
import br.com.mibevel.subscription.presentation.choose.payday.SubscriptionChoosePayDayActivity
import br.com.mibevel.subscription.presentation.create.SubscriptionCreateActivity
import br.com.mibevel.subscription.presentation.details.SubscriptionDetailsActivity
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity
import br.com.mibevel.subscription.widget.SubscriptionCartItemFooterView
import br.com.mibevel.subscription.widget.SubscriptionProductActivityDetailView
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.dialog.BottomSheetMenuDialog
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend
import sun.misc.Unsafe
import java.net.HttpURLConnection

/**
 * Subscriptions (module SUBSCRIPTION) against the stand-in: data/subscriptions.json gives
 * ana@example.com an active monthly group SG-1001 (two products) and a paused one; product 1010
 * offers subscription frequencies in the cart.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private lateinit var backend: StoreBackend
    /**
     * A plain Activity created fresh for each test. Redirects are started from it, and
     * AppTest.next or its shadow picks up what they launched.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // Runs before the store loads and before any test request, so each subscription update
        // that uses PATCH is accepted.
        hostSendsPatch()
        backend.config("enableSubscriptionModule", true)
        AppStart.loadStore()
        // The cart is emptied so that items[0] in a test is the product that test added.
        CartRepository.getInstance().clearCart()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * A phone's HttpURLConnection sends PATCH (the subscription updates); the JVM's refuses it, so
     * the host's list of methods takes PATCH in place of TRACE, which the app never sends.
     */
    private fun hostSendsPatch() {
        HttpURLConnection.getFollowRedirects()   // the class sets its list up on first use
        // Unsafe reads the private static array without any reflective access check. The array is
        // then changed in place, so the field itself is never reassigned.
        val field = HttpURLConnection::class.java.getDeclaredField("methods")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        @Suppress("UNCHECKED_CAST")
        val methods = unsafe.getObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field)) as Array<String>
        val trace = methods.indexOf("TRACE")
        // After the first run TRACE is gone and indexOf returns -1, so setUp repeated in the same
        // JVM leaves the array as it is.
        if (trace >= 0) methods[trace] = "PATCH"
    }

    /**
     * Reads the backend's current document on each call, so it shows the state after the last
     * request. first throws if no group has that OrderGroup.
     */
    private fun group(id: String): JsonObject =
            backend.doc("subscriptions").getAsJsonArray("Groups").map { it.asJsonObject }.first { it["OrderGroup"].asString == id }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, and the layout gives 1080x4000. Without a layout
     * pass, RecyclerView creates no view holders and findViewHolderForAdapterPosition returns
     * null.
     */
    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /** My subscriptions, as redirect 50 and the profile's menu item open it, for the client logged in. */
    private fun openList(): SubscriptionListActivity {
        // Signs in first, since the list is loaded for the client who is logged in.
        ClientTesting.signIn("ana@example.com", "senha123")
        RedirectEvaluator.evaluate(host, Redirect(50))
        return AppTest.next(host, SubscriptionListActivity::class.java)
    }

    /**
     * Lays the list out again on every call, so rows that arrived after the last pass get holders.
     */
    private fun rows(list: SubscriptionListActivity) = laidOut(list.findViewById(R.id.subscription_list_list))

    private fun openDetails(position: Int): SubscriptionDetailsActivity {
        val list = openList()
        // The data gives two groups, and the row at position 2 opens the about page, so a count of
        // 3 means the list has loaded.
        AppTest.waitUntil { rows(list).adapter!!.itemCount == 3 }
        rows(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return AppTest.next(list, SubscriptionDetailsActivity::class.java)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun shown(activity: Activity) = AppStart.texts(activity.window.decorView)

    /** Taps the entry [title] of the "manage" bottom sheet. */
    private fun manage(details: SubscriptionDetailsActivity, title: Int) {
        details.findViewById<View>(R.id.subscription_details_manage).performClick()
        // getShownDialogs also keeps sheets from earlier taps, so the last one still showing is
        // taken. The assert fails here if the entry is not in it.
        val sheet = ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetMenuDialog>().last { it.isShowing }
        assertTrue(AppStart.click(sheet.window!!.decorView, details.getString(title)))
    }

    /** Picks [option] on the choose screen [from] started, and hands its result back. */
    private fun choose(from: Activity, cls: Class<out SubscriptionChooseActivity>, option: String) {
        val screen = AppTest.next(from, cls)
        // Options load asynchronously, so the wait is for the radio button with that text before
        // it is clicked.
        AppTest.waitUntil { find(screen.window.decorView, RadioButton::class.java).any { it.text.toString() == option } }
        find(screen.window.decorView, RadioButton::class.java).first { it.text.toString() == option }.performClick()
        screen.findViewById<View>(R.id.choose_subscription_apply).performClick()
        AppTest.waitUntil { screen.isFinishing }
        // The choose screen has finished with a result. ClientTesting.returnResult hands it to the
        // details screen, which then applies it.
        ClientTesting.returnResult(from, screen)
    }

    @Test
    fun subscribeACartItemWithAFrequencyThenRemoveIt() {
        // the product page offers the subscription; the product goes to the cart from there
        RedirectController.redirect(host, ModuleName.PRODUCT, 7894, Uri.parse("eletrum://product/id/1010"))
        val page = AppTest.next(host, ProductActivity::class.java)
        AppTest.waitUntil { text(page, R.id.product_name).isNotEmpty() }
        // With the module on, the product page holds exactly one subscription detail view.
        assertEquals(1, find(page.window.decorView, SubscriptionProductActivityDetailView::class.java).size)
        page.findViewById<View>(R.id.product_add_to_cart).performClick()
        AppTest.waitUntil { page.isFinishing }

        RedirectController.redirect(host, ModuleName.CART)
        // The cart is built from the intent the CART redirect started, and the controller is kept
        // so it can be paused and resumed later.
        val cart = Robolectric.buildActivity(CartActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        AppTest.settle()
        // Finds the single subscription footer after a fresh layout of the cart list, so each call
        // sees the current binding.
        fun footer() = find(laidOut(cart.get().findViewById(R.id.cart_recycler)), SubscriptionCartItemFooterView::class.java).single()
        assertTrue(AppStart.texts(footer()).contains(cart.get().getString(R.string.label_create_subscription)))
        footer().performClick()
        val create = AppTest.next(cart.get(), SubscriptionCreateActivity::class.java)
        assertEquals(listOf("Quinzenal", "Mensal", "Bimestral"), find(create.window.decorView, RadioButton::class.java).map { it.text.toString() })
        // Index 1 is Mensal, the second of the three options checked just above; applying it
        // stores id "30" on the first cart item.
        find(create.window.decorView, RadioButton::class.java)[1].performClick()
        create.findViewById<View>(R.id.create_subscription_apply).performClick()
        AppTest.waitUntil { create.isFinishing }
        assertEquals("30", CartRepository.getInstance().getCart()!!.items[0].subscription!!.selected!!.id)

        // Pausing and resuming makes the cart rebind, so the footer shows the chosen frequency.
        cart.pause().resume()
        assertTrue(AppStart.texts(footer()).contains("Mensal"))
        footer().findViewById<View>(R.id.cart_subscription_remove).performClick()
        ClientTesting.confirmDialog()
        // Removing the subscription clears selected, and the footer goes back to offering to
        // create one. Both backend paths must appear in the request log.
        AppTest.waitUntil { CartRepository.getInstance().getCart()!!.items[0].subscription!!.selected == null }
        assertTrue(AppStart.texts(footer()).contains(cart.get().getString(R.string.label_create_subscription)))
        assertTrue(ClientTesting.paths(backend).containsAll(listOf("/cart/subscription/set", "/cart/subscription/unset")))
    }

    @Test
    fun leavingTheCreateScreenWithoutAChoiceKeepsWhatTheCartHadBefore() {
        val product = ProductTesting.product(backend, "1010")
        var added = false
        // The product goes into the cart with quantity 1 through the manager, and the callback
        // only flips a flag to wait on.
        CartProductManager.getInstance().addProduct(product, product.skus[0], 1, ServiceObserver.create<Cart>({ added = true }, { }), null)
        AppTest.waitUntil { added }
        // The create screen is opened with quantity 2, unlike the cart's 1, so a quantity written
        // without a choice would show up.
        val intent = Intent(host, SubscriptionCreateActivity::class.java).putJsonExtra(SubscriptionCreateActivity.PRODUCT_EXTRA, product)
                .putJsonExtra(SubscriptionCreateActivity.SKU_EXTRA, product.skus[0]).putExtra(SubscriptionCreateActivity.QUANTITY_EXTRA, 2)
        val create = Robolectric.buildActivity(SubscriptionCreateActivity::class.java, intent).setup().get()
        AppTest.waitUntil { find(create.window.decorView, RadioButton::class.java).isNotEmpty() }

        create.finish()
        AppTest.waitUntil { create.isFinishing }
        // Closing without applying leaves the cart at the quantity it had before.
        assertEquals(listOf(1), CartRepository.getInstance().getCart()!!.items.map { it.quantity })
    }

    @Test
    fun mySubscriptionsListAndADetail() {
        val list = openList()
        AppTest.waitUntil { rows(list).adapter!!.itemCount == 3 }
        val shownList = shown(list)
        // The delivery labels come from the format resource filled with each group's frequency,
        // and the paused group shows the paused status label.
        assertTrue(shownList.containsAll(listOf(list.getString(R.string.label_subscription_delivery_at, "mensal"),
                list.getString(R.string.label_subscription_delivery_at, "bimestral"), list.getString(R.string.label_subscription_status_paused))))
        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppTest.next(list, SubscriptionDetailsActivity::class.java)

        laidOut(details.findViewById(R.id.subscription_details_list))
        // Prices go through PriceFormatter, so the check follows the app's currency format rather
        // than a fixed string.
        assertTrue(shown(details).containsAll(listOf("Mensal", "Avenida Paulista, 1000, Apto 12 - Bela Vista - São Paulo - SP",
                details.getString(R.string.label_subscription_credit_card_concat, "Visa", "1111"), "10", "Camiseta Passo Básica M", "Camisa Polo Trama Piquet Azul P",
                PriceFormatter.format(239.6f), PriceFormatter.format(254.6f))))
        // The first group is active, so place order is enabled.
        assertTrue(details.findViewById<View>(R.id.subscription_details_place_order).isEnabled)
    }

    @Test
    fun anEmailWithAPlusListsItsSubscriptions() {
        ClientTesting.client(backend, "ana@example.com").addProperty("Email", "ana+loja@example.com")
        // Both the client's email and every group's CustomerId get the address with a plus. Three
        // rows mean the lookup by that address matched both groups.
        backend.doc("subscriptions").getAsJsonArray("Groups").forEach { it.asJsonObject.addProperty("CustomerId", "ana+loja@example.com") }
        ClientTesting.signIn("ana+loja@example.com", "senha123")
        RedirectEvaluator.evaluate(host, Redirect(50))
        val list = AppTest.next(host, SubscriptionListActivity::class.java)
        AppTest.waitUntil { rows(list).adapter!!.itemCount == 3 }
    }

    @Test
    fun skipPauseResumeRemoveAnItemOrderNowAndCancel() {
        val details = openDetails(0)
        manage(details, R.string.dlg_manage_subscription_skip_purchase)
        // Skipping sets IsSkipped in the backend and hides the next-purchase row; unskipping
        // clears the flag.
        AppTest.waitUntil { group("SG-1001")["IsSkipped"].asBoolean && !details.findViewById<View>(R.id.subscription_details_next_purchase).isShown }
        manage(details, R.string.dlg_manage_subscription_unskip_purchase)
        AppTest.waitUntil { !group("SG-1001")["IsSkipped"].asBoolean }

        manage(details, R.string.dlg_manage_subscription_stop_subscription)
        AppTest.waitUntil { text(details, R.id.subscription_details_status) == details.getString(R.string.label_subscription_status_paused) }
        assertEquals("PAUSED", group("SG-1001")["Status"].asString)
        // While paused, place order is disabled; returning the subscription makes it ACTIVE and
        // enables it again.
        assertFalse(details.findViewById<View>(R.id.subscription_details_place_order).isEnabled)
        manage(details, R.string.dlg_manage_subscription_return_subscription)
        AppTest.waitUntil { group("SG-1001")["Status"].asString == "ACTIVE" && details.findViewById<View>(R.id.subscription_details_place_order).isEnabled }

        // a product row swiped away asks first
        val list = laidOut(details.findViewById(R.id.subscription_details_list))
        // Takes the swipe callback from the ItemTouchHelper, which is attached as the list's first
        // item decoration, and calls onSwiped directly instead of simulating a gesture.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        ClientTesting.confirmDialog()
        // Before the swipe the list had 3 rows for 2 products. The confirmed removal leaves 1 item
        // in the group and 2 rows.
        AppTest.waitUntil { group("SG-1001").getAsJsonArray("Items").size() == 1 && list.adapter!!.itemCount == 2 }

        details.findViewById<View>(R.id.subscription_details_place_order).performClick()
        ClientTesting.confirmDialog()
        // Placing the order moves CycleCount to 3, and the new order's cart id is the group id
        // plus that count, giving SG-1001-3.
        AppTest.waitUntil { group("SG-1001")["PurchaseSettings"].asJsonObject["CycleCount"].asInt == 3 }
        val placed = backend.doc("orders").getAsJsonArray("Orders").map { it.asJsonObject }.last()
        assertEquals("SG-1001-3", placed["Cart"].asJsonObject["Id"].asString)
        assertEquals("ana@example.com", placed["Cart"].asJsonObject["Client"].asJsonObject["Email"].asString)

        manage(details, R.string.dlg_manage_subscription_cancel_signature)
        ClientTesting.confirmDialog()
        AppTest.waitUntil { text(details, R.id.subscription_details_status) == details.getString(R.string.label_subscription_status_canceled) }
        assertEquals("CANCELED", group("SG-1001")["Status"].asString)
        // Cancelling shows the canceled status, stores CANCELED and sets RESULT_OK on the details
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
    }

    @Test
    fun changeFrequencyAddressCardAndPayDay() {
        // A second address is added to the client, so the address screen has a different option to
        // pick.
        ClientTesting.client(backend, "ana@example.com").getAsJsonArray("Addresses").add(JsonParser.parseString(
                """{"AddressId": "2", "AddressName": "Trabalho", "ReceiverName": "Ana Souza", "PostalCode": "20040020", "Street": "Rua da Assembleia",
                   "Number": "10", "Neighborhood": "Centro", "City": "Rio de Janeiro", "State": "RJ", "Country": "BRA"}"""))
        val details = openDetails(0)

        details.findViewById<View>(R.id.subscription_details_frequency_row).performClick()
        choose(details, SubscriptionChooseFrequencyActivity::class.java, "Quinzenal")
        details.findViewById<View>(R.id.subscription_details_address_row).performClick()
        choose(details, SubscriptionChooseAddressActivity::class.java, "Rua da Assembleia, 10 - Centro - Rio de Janeiro - RJ")
        details.findViewById<View>(R.id.subscription_details_payment_row).performClick()
        choose(details, SubscriptionChooseCreditCardActivity::class.java, details.getString(R.string.label_subscription_credit_card_concat, "Mastercard", "5454"))
        details.findViewById<View>(R.id.subscription_details_pay_day_row).performClick()
        choose(details, SubscriptionChoosePayDayActivity::class.java, "20")

        // Each choice is checked in the backend group and then in the four detail rows, in the
        // order they were changed.
        val stored = group("SG-1001")
        assertEquals(15, stored["Plan"].asJsonObject["Frequency"].asJsonObject["Interval"].asInt)
        assertEquals("2", stored["ShippingAddress"].asJsonObject["AddressId"].asString)
        assertEquals("CARD-2", stored["PurchaseSettings"].asJsonObject["PaymentMethod"].asJsonObject["PaymentAccount"].asJsonObject["AccountId"].asString)
        assertEquals("20", stored["PurchaseSettings"].asJsonObject["PurchaseDay"].asString)
        assertEquals(listOf("Quinzenal", "Rua da Assembleia, 10 - Centro - Rio de Janeiro - RJ",
                details.getString(R.string.label_subscription_credit_card_concat, "Mastercard", "5454"), "20"),
                listOf(R.id.subscription_details_frequency, R.id.subscription_details_address, R.id.subscription_details_payment,
                        R.id.subscription_details_pay_day).map { text(details, it) })
    }

    @Test
    fun aboutSubscriptionsOpensItsPage() {
        backend.config("subscriptionAboutUrl", "https://127.0.0.1/ajuda/assinatura-recorrente")
        // The store is loaded again, so the new about URL is read from config.
        AppStart.loadStore()
        val list = openList()
        AppTest.waitUntil { rows(list).adapter!!.itemCount == 3 }
        // Row 2 is the about entry, not a group.
        rows(list).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val about = AppTest.next(list, SubscriptionAboutActivity::class.java)
        assertEquals("https://127.0.0.1/ajuda/assinatura-recorrente",
                shadowOf(about.findViewById<WebView>(R.id.in_app_browser_web_view)).lastLoadedUrl)
    }

    @Test
    fun aClientWithoutSubscriptionsIsShownTheAboutPageInstead() {
        // With no groups, the list finishes and opens the about page instead.
        backend.doc("subscriptions").getAsJsonArray("Groups").removeAll { true }
        val list = openList()
        AppTest.waitUntil { list.isFinishing }
        assertEquals(SubscriptionAboutActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun aListThatFailsToLoadClosesAfterTheError() {
        // A 503 on the list request closes the list without starting any other screen.
        backend.route("GET", "/recurrence/listsubscriptiongroupedcustomer") { StoreBackend.error(503, "Unavailable", "Tente mais tarde.") }
        val list = openList()
        AppTest.waitUntil { list.isFinishing }
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun withTheModuleOffNoSubscriptionViewIsOffered() {
        backend.config("enableSubscriptionModule", false)
        // Reloads the store with the module off. The product page then has no subscription view,
        // and the cart item view factory returns null.
        AppStart.loadStore()
        RedirectController.redirect(host, ModuleName.PRODUCT, 7894, Uri.parse("eletrum://product/id/1010"))
        val page = AppTest.next(host, ProductActivity::class.java)
        AppTest.waitUntil { text(page, R.id.product_name).isNotEmpty() }
        assertTrue(find(page.window.decorView, SubscriptionProductActivityDetailView::class.java).isEmpty())
        assertNull(SubscriptionCartItemView.getInstance()!!.getCartItemView(android.widget.FrameLayout(host)))
    }
}
