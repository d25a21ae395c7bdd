/*
 * Drives the checkout flow end to end under Robolectric, against a backend whose recorded requests
 * and stored data the tests both read and change. Before each test, setUp loads the store, opens
 * Home and puts one product in the cart. openCheckout then walks from Home's toolbar to the cart
 * and into CheckoutActivity. For address tests, openAddressStep continues past the profile step
 * and waits until the address has been posted. Each assertion checks the screen, the backend's
 * requests (by path and JSON body) and the cart held by CartManager. openCheckout must set the
 * screen field before any test pauses, resumes or recreates the checkout.
 */
package br.com.mibevel.checkout

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.common.dialog.CheckoutDeliveryWindowTimeDialog
import br.com.mibevel.checkout.common.widget.CheckoutDateAndTimeSelectionView
import br.com.mibevel.checkout.pickuppoint.presentation.select.SelectPickUpPointActivity
import br.com.mibevel.checkout.pickuppoint.presentation.select.detail.SelectPickUpPointDetailActivity
import br.com.mibevel.checkout.pickuppoint.presentation.selectstore.PickUpPointSelectStoreActivity
import br.com.mibevel.checkout.presentation.address.CheckoutAddressAdapter
import br.com.mibevel.checkout.presentation.address.CheckoutAddressFragment
import br.com.mibevel.checkout.presentation.address.products.CheckoutAddressProductsByFreightActivity
import br.com.mibevel.checkout.presentation.address.seller.CheckoutAddressSelectFreightBySellerActivity
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileFragment
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.dialog.MibevelDatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDateTime
import standin.StoreBackend

/**
 * Activities are built by Robolectric controllers, and the main looper is advanced explicitly with
 * idleFor and the AppTest wait helpers.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutStepsTest {

    /**
     * Set in setUp. Tests read its recorded requests through requests(), path() and json(), and
     * change its data through config and stored clients before opening the screens that read it.
     */
    private lateinit var backend: StoreBackend
    /**
     * Opened in setUp. openCheckout starts from its toolbar, so every checkout in these tests is
     * reached through the cart screen.
     */
    private lateinit var home: HomeActivity
    /** The checkout last opened, kept to pause and resume it as the screens it opens do. */
    private lateinit var screen: ActivityController<CheckoutActivity>

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // Loads the store configuration before Home opens. The profile test calls it again after
        // changing a backend setting, so that setting takes effect before the checkout opens.
        AppStart.loadStore()
        // the app's first start empties the cart: the user opens it, then shops
        home = AppStart.home()
        // Every test starts with product 1004 (SKU 10041) in the cart. Later checks of items[0]
        // expect this item, and tests that need more items add them before opening the checkout.
        addToCart("1004", "10041")
    }

    /**
     * Adds one unit of a SKU through CartManager, with the seller defaulting to "1", and blocks
     * until the observer answers. If the cart call fails, error() throws with the service's
     * message.
     */
    private fun addToCart(productId: String, skuId: String, seller: String = "1") {
        // Written by the observer callback and polled by waitUntil; it stays null until the add
        // succeeds.
        var cart: Cart? = null
        CartManager.addProductItems(listOf(CartItem().apply { id = productId; this.skuId = skuId; sellerId = seller; quantity = 1 }),
                object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result: Cart) {
                        cart = result
                    }

                    override fun onError(error: MibevelError) = error("cart: ${error.message}")
                })
        // Returns only once the cart service has answered, so the next step sees the item in
        // CartManager.
        AppTest.waitUntil { cart != null }
    }

    /** The checkout as the button of the cart, opened from Home's toolbar, opens it, with its first step shown. */
    private fun openCheckout(): CheckoutActivity {
        // Opens the cart through Home's toolbar menu action, as a user would, instead of launching
        // CartActivity directly.
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.open_cart, 0)
        val cart = AppStart.opened(home, CartActivity::class.java)
        ClientTesting.click(cart, R.id.go_to_paymenyt_button)
        // The cart button only starts an intent. The checkout is built from that intent and set up
        // here, and its controller is kept in screen so tests can later pause, resume or recreate
        // it.
        screen = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(cart).nextStartedActivity).setup()
        val checkout = screen.get()
        AppTest.settle()
        // Callers can assume the profile fragment is showing once this wait ends.
        AppTest.waitUntil { step(checkout) is CheckoutProfileFragment }
        return checkout
    }

    /**
     * The current step is whatever fragment the checkout container holds, or null if it holds
     * none.
     */
    private fun step(checkout: CheckoutActivity) = checkout.supportFragmentManager.findFragmentById(R.id.checkout_container)

    /**
     * Any child of the step bar that is not an ImageView is skipped, so the returned list holds
     * only the step icons in layout order. The first test checks that there are four.
     */
    private fun icons(checkout: CheckoutActivity): List<ImageView> {
        val bar = checkout.findViewById<LinearLayout>(R.id.widget_checkout_layout)
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<ImageView>()
    }

    /**
     * Every profile request the backend recorded, oldest first. Counting them shows whether a
     * click reached the server.
     */
    private fun clientAdds() = backend.requests().filter { it.path() == "/cart/client/add" }

    @Test
    fun stepBarOpensAStepOnlyOnceTheStepsBeforeItAreComplete() {
        // Signs in before the checkout opens, so the profile step starts from the client's stored
        // data.
        ClientTesting.signIn("ana@example.com", "senha123")
        val checkout = openCheckout()
        val icons = icons(checkout)
        assertEquals(4, icons.size)
        // Ana's data is complete: the profile is done and the address step may open, no further
        assertTrue(icons[0].isSelected)
        // Only the next step's icon accepts clicks; icons 2 and 3 stay closed until the steps
        // before them are complete.
        assertTrue(icons[1].isClickable)
        assertFalse(icons[2].isClickable || icons[3].isClickable)

        ClientTesting.click(checkout, R.id.checkout_profile_next)
        AppTest.waitUntil { step(checkout) is CheckoutAddressFragment }
        // The activity title follows the current step, so the title also identifies the address
        // step.
        assertEquals(checkout.getString(R.string.checkout_step_title_address), checkout.title)

        // back to the profile through its step
        icons[0].performClick()
        AppTest.waitUntil { step(checkout) is CheckoutProfileFragment }
    }

    @Test
    fun profileStepTakesTheBuyersDataAndFlagsWhatIsMissing() {
        // a store that asks for the buyer's CPF
        backend.config("hasDocument", true)
        // setUp already loaded the store, so it is loaded again here to pick up the hasDocument
        // setting before the checkout opens.
        AppStart.loadStore()
        val checkout = openCheckout()
        // The first click submits only the e-mail; the wait below expects the full personal form
        // to appear instead of the step advancing.
        ClientTesting.setText(checkout, R.id.email_personal_info, "novo@example.com")
        ClientTesting.click(checkout, R.id.checkout_profile_next)
        AppTest.waitUntil { checkout.findViewById<View>(R.id.full_form_personal_info).visibility == View.VISIBLE }

        ClientTesting.setText(checkout, R.id.name_personal_info, "Davi")
        ClientTesting.setText(checkout, R.id.lastname_personal_info, "Rocha")
        ClientTesting.setText(checkout, R.id.cpf_personal_info, "11144477735")
        ClientTesting.click(checkout, R.id.checkout_profile_next)
        // the phone is required: flagged, nothing sent, the step stays
        assertNotNull(checkout.findViewById<EditText>(R.id.phone_personal_info).error)
        // The count stays at 1. The e-mail submission was recorded, but the form missing its phone
        // was not sent.
        assertEquals(1, clientAdds().size)
        assertTrue(step(checkout) is CheckoutProfileFragment)

        ClientTesting.setText(checkout, R.id.phone_personal_info, "11987650000")
        ClientTesting.click(checkout, R.id.checkout_profile_next)
        AppTest.waitUntil { step(checkout) is CheckoutAddressFragment }
        // The last profile request carries the new client under NewClient, and CartManager's cart
        // holds the same data. Both the request and the local state are checked.
        val sent = clientAdds().last().json().asJsonObject
        assertEquals("Davi", sent.getAsJsonObject("NewClient")["FirstName"].asString)
        assertEquals("Rocha", CartManager.getCart()!!.client!!.lastName)
    }

    /** The address step of a signed-in client, once the pager has settled on an address. */
    private fun openAddressStep(selected: Boolean = true): CheckoutActivity {
        ClientTesting.signIn("ana@example.com", "senha123")
        val checkout = openCheckout()
        ClientTesting.click(checkout, R.id.checkout_profile_next)
        AppTest.waitUntil { step(checkout) is CheckoutAddressFragment }
        // the address is taken once the pager has rested on it for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Waits for the address request itself, which the refused-address test also relies on.
        AppTest.waitUntil { backend.requests().any { it.path() == "/cart/address/add" } }
        if (selected) AppTest.waitUntil { CartManager.getCart()?.shipping?.selectedAddress != null }
        return checkout
    }

    /** The row of the freight named NAME in the address step's freight list. */
    private fun freightRow(checkout: CheckoutActivity, name: String): View? {
        val list = checkout.findViewById<View>(R.id.checkout_address_freight_view).findViewById<RecyclerView>(R.id.checkout_address_select_freight_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.checkout_address_select_freight_name).text.toString() == name }
    }

    /** Picks the window of FREIGHT_ID numbered WINDOW in a date and time view, as its dialogs do. */
    private fun chooseWindow(view: CheckoutDateAndTimeSelectionView, freightId: String, window: Int) {
        // Reads the windows from the freight held in CartManager's cart, so that freight must
        // already be loaded there. first throws if the freight or window id is absent.
        val windows = CartManager.getCart()!!.shipping.allFreights.first { it.id == freightId }.availableDeliveryWindows
        val start = LocalDateTime.parse(windows.first { it.id == window }.startDate)
        // onDateSet takes a zero-based month, hence monthValue - 1; a March start, for example, is
        // passed as month 2.
        view.onDateSet(null, start.year, start.monthValue - 1, start.dayOfMonth)
        // Setting the date opens the time dialog, which is picked up here as the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as CheckoutDeliveryWindowTimeDialog
        // The dialog's selection is a position in its options, so the window id is converted to
        // its index before the select button confirms it.
        dialog.selected = dialog.options.indexOfFirst { it.id == window }
        dialog.selectButton.performClick()
    }

    /**
     * Bodies of every freight request, oldest first, parsed as JSON objects.
     */
    private fun freightsSent() = backend.requests().filter { it.path() == "/cart/multfreight/add" }.map { it.json().asJsonObject }

    @Test
    fun addressStepTakesANewAddressAndAFreightWithItsDeliveryWindow() {
        val checkout = openAddressStep()
        // The first address posted is the client's stored one, with postal code 01310100.
        assertEquals("01310100", backend.requests().last { it.path() == "/cart/address/add" }.json().asJsonObject["PostalCode"].asString)
        // a new address, added from the step, becomes the cart's and stays chosen
        ClientTesting.click(checkout, R.id.checkout_address_add_address)
        // Pausing the checkout matches it being covered by the add-address screen. Resuming after
        // the result is returned lets the checkout handle that result.
        screen.pause()
        val add = AppTest.next(checkout, ClientAddressActivity::class.java)
        ClientTesting.setText(add, R.id.client_address_postal_code, "01310100")
        // Typing the postal code triggers a lookup that fills in the street. Waiting for it means
        // the form is complete before saving.
        AppTest.waitUntil { add.findViewById<EditText>(R.id.client_address_street).text.toString() == "Avenida Paulista" }
        ClientTesting.setText(add, R.id.client_address_street_number, "2000")
        ClientTesting.setText(add, R.id.client_address_receiver, "Ana Souza")
        ClientTesting.click(add, R.id.save_changes_button)
        AppTest.waitUntil { add.isFinishing }
        // Hands the finished add screen's result back to the checkout.
        ClientTesting.returnResult(checkout, add)
        screen.resume()
        // the pager would take another address once it has rested on it for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val pager = checkout.findViewById<ViewPager>(R.id.checkout_address_list_pager)
        // The pager's current page must be the newly added address (number 2000), not the one
        // chosen earlier.
        assertEquals("2000", (pager.adapter as CheckoutAddressAdapter).addresses[pager.currentItem].number)
        AppTest.waitUntil { freightRow(checkout, "Entrega agendada") != null }
        freightRow(checkout, "Entrega agendada")!!.performClick()
        // Clicking the row updates the request log and the cart asynchronously, so the wait covers
        // both.
        AppTest.waitUntil { freightsSent().isNotEmpty() && CartManager.getCart()!!.items[0].selectedFreightId == "agendada" }

        // a scheduled delivery needs its window before the step is done
        ClientTesting.click(checkout, R.id.btn_next)
        // Without a delivery window, next shows this error dialog and the step does not change.
        assertEquals(checkout.getString(R.string.error_address_checkout_next_button_delivery_windows_date), ClientTesting.dialogText())
        assertTrue(step(checkout) is CheckoutAddressFragment)

        val dateAndTime = checkout.findViewById<CheckoutDateAndTimeSelectionView>(R.id.checkout_address_date_and_time_selection)
        chooseWindow(dateAndTime, "agendada", 2)
        AppTest.waitUntil { CartManager.getCart()!!.items[0].selectedDeliveryWindowId == 2 }
        // The latest freight request must carry SKU 10041 with DeliveryWindow Id 2, the window
        // chosen above.
        val sent = freightsSent().last().getAsJsonArray("Freights")[0].asJsonObject
        assertEquals("10041", sent["SkuId"].asString)
        assertEquals(2, sent.getAsJsonObject("DeliveryWindow")["Id"].asInt)
        // the scheduled price and the afternoon window's
        assertEquals(19.9, CartManager.getCart()!!.totalShipping.toDouble(), 0.01)

        ClientTesting.click(checkout, R.id.btn_next)
        // The payment step is recognized by the activity title.
        AppTest.waitUntil { checkout.title == checkout.getString(R.string.checkout_step_title_payment) }
        // The added address (number 2000) is still selected after the step is left.
        assertEquals("2000", CartManager.getCart()!!.shipping.selectedAddress.number)
    }

    @Test
    fun theDatePickerOfADeliveryWindowComesBackAfterARotationAndStillPicks() {
        val checkout = openAddressStep()
        AppTest.waitUntil { freightRow(checkout, "Entrega agendada") != null }
        freightRow(checkout, "Entrega agendada")!!.performClick()
        AppTest.waitUntil { CartManager.getCart()!!.items[0].selectedFreightId == "agendada" }
        ClientTesting.click(checkout, R.id.checkout_address_choose_date_block)
        // Rebuilds the activity as a configuration change does. screen.get() then returns the new
        // instance, so the old checkout reference is not used after this.
        screen.recreate()
        AppTest.settle()
        // The date picker is found by its class's simple name used as the fragment tag, so it must
        // survive recreation. Its date callback must then open the time dialog in the new
        // activity.
        val picker = screen.get().supportFragmentManager.findFragmentByTag(MibevelDatePickerDialog::class.java.simpleName) as MibevelDatePickerDialog
        picker.notifyOnDateListener()
        AppTest.waitUntil { ShadowDialog.getLatestDialog() is CheckoutDeliveryWindowTimeDialog }
    }

    @Test
    fun addressStepRemovesWhatCannotBeDelivered() {
        // Ana's address is in Rio, where the big TV is not delivered
        val address = ClientTesting.client(backend, "ana@example.com").getAsJsonArray("Addresses")[0].asJsonObject
        address.addProperty("PostalCode", "20040020"); address.addProperty("City", "Rio de Janeiro"); address.addProperty("State", "RJ")
        // A second product goes into the cart before the checkout opens, next to 1004.
        addToCart("1012", "10121")
        val checkout = openAddressStep()
        val unavailable = checkout.findViewById<View>(R.id.checkout_address_unavailable_freight_for_some_products)
        AppTest.waitUntil { unavailable.visibility == View.VISIBLE }
        ClientTesting.click(checkout, R.id.btn_next)
        // With an undeliverable product, next shows this error dialog and the step stays.
        assertEquals(checkout.getString(R.string.dialog_checkout_address_unavailable_products_error), ClientTesting.dialogText())

        ClientTesting.click(checkout, R.id.widget_products_unavailable_remove_product_button)
        // The removal is reported in a popup window, which is null until shown, hence the safe
        // call. Its texts are gathered by AppStart.texts.
        AppTest.waitUntil { AppStart.texts(shadowOf(checkout.application).latestPopupWindow?.contentView).contains("1 produtos removidos") }
        AppTest.waitUntil { freightRow(checkout, "Entrega normal") != null }
        // Only 1004 remains, and the last remove request names SKU 10121.
        assertEquals(listOf("1004"), CartManager.getCart()!!.items.map { it.id })
        assertEquals("10121", backend.requests().last { it.path() == "/cart/product/remove" }.json().asJsonArray[0].asJsonObject["SkuId"].asString)
    }

    @Test
    fun anAddressTheStoreDoesNotServeIsRefusedAndTheStepStays() {
        // Changes the stored postal code before opening the step, so the posted address is
        // refused. selected = false keeps the helper from waiting for a selection that never
        // comes.
        ClientTesting.client(backend, "ana@example.com").getAsJsonArray("Addresses")[0].asJsonObject.addProperty("PostalCode", "00000001")
        val checkout = openAddressStep(selected = false)
        // The refusal reaches the user as a toast carrying the backend's message.
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "CEP inválido ou não atendido" }
        // No address is selected, and next leaves the step as it is.
        assertEquals(null, CartManager.getCart()!!.shipping?.selectedAddress)
        ClientTesting.click(checkout, R.id.btn_next)
        assertTrue(step(checkout) is CheckoutAddressFragment)
    }

    @Test
    fun aFreightSomeProductsCannotTakeLeavesThemAGroupOfTheirOwn() {
        // The cart holds two items, 1004 and 1012, before the checkout opens.
        addToCart("1012", "10121")
        val checkout = openAddressStep()
        AppTest.waitUntil { freightRow(checkout, "Entrega expressa") != null }
        freightRow(checkout, "Entrega expressa")!!.performClick()
        // the big TV has no express delivery: it stays in a group of its own, still to choose
        AppTest.waitUntil { CartManager.getCart()!!.items.first { it.id == "1004" }.selectedFreightId == "expressa" }
        // Item 1012 keeps a null freight because express delivery does not cover it.
        assertEquals(null, CartManager.getCart()!!.items.first { it.id == "1012" }.selectedFreightId)
        val sub = checkout.findViewById<View>(R.id.checkout_address_Select_freight_sub_selection)
        AppTest.waitUntil { sub.visibility == View.VISIBLE }

        ClientTesting.click(checkout, R.id.widget_freight_products_preview_view_products)
        val products = AppTest.next(checkout, CheckoutAddressProductsByFreightActivity::class.java)
        // The products screen lists only the one item left to choose, so exactly one row.
        AppTest.waitUntil { products.findViewById<RecyclerView>(R.id.checkout_address_products_by_freight_list).childCount == 1 }
    }

    @Test
    fun eachSellerGetsItsOwnFreight() {
        // the coffee maker's page sells it from a partner
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RedirectController.redirect(host, ModuleName.PRODUCT, 7894, Uri.parse("eletrum://product/id/1007"))
        val page = AppStart.opened(host, ProductActivity::class.java)
        AppTest.waitUntil { page.findViewById<TextView>(R.id.product_name).text.isNotEmpty() }
        page.findViewById<View>(R.id.product_add_to_cart).performClick()
        // The product page finishes once the add completes, which is how the test knows the cart
        // changed.
        AppTest.waitUntil { page.isFinishing }
        val checkout = openAddressStep()
        val sellers = checkout.findViewById<RecyclerView>(R.id.checkout_address_freight_by_seller_list)
        // Two seller cards: seller "1" for the item from setUp and seller "2" for the one just
        // added.
        AppTest.waitUntil { sellers.childCount == 2 }
        ClientTesting.click(checkout, R.id.btn_next)
        // Next is refused while any seller lacks a freight.
        assertEquals(checkout.getString(R.string.dialog_checkout_address_seller_without_freight_error), ClientTesting.dialogText())

        // Each entry holds a text found in the card title, the seller id, and the only SKU that
        // seller's freight request may carry. Seller "2" is handled first.
        for ((name, seller, sku) in listOf(Triple("Casa Parceira", "2", "10071"), Triple("Eletrum", "1", "10041"))) {
            // Only the first two children are searched, matching the count awaited above.
            val card = (0 until 2).map { sellers.getChildAt(it) }
                    .first { it.findViewById<TextView>(R.id.checkout_address_seller_freight_title).text.contains(name) }
            card.findViewById<View>(R.id.checkout_address_seller_freight_change).performClick()
            // This local hides the class field of the same name; here it is the freight screen,
            // not the checkout controller.
            val screen = AppTest.next(checkout, CheckoutAddressSelectFreightBySellerActivity::class.java)
            val list = screen.findViewById<RecyclerView>(R.id.checkout_address_select_freight_list)
            AppTest.waitUntil { list.childCount > 0 }
            (0 until list.childCount).map { list.getChildAt(it) }
                    .first { it.findViewById<TextView>(R.id.checkout_address_select_freight_name).text.toString() == "Entrega normal" }.performClick()
            AppTest.waitUntil { CartManager.getCart()!!.items.first { it.sellerId == seller }.selectedFreightId == "normal" }
            // Each freight request carries only its own seller's SKUs: [10071] first, then
            // [10041].
            assertEquals(listOf(sku), freightsSent().last().getAsJsonArray("Freights").map { it.asJsonObject["SkuId"].asString })
            ClientTesting.click(screen, R.id.checkout_address_freight_confirm)
            // Confirming finishes the freight screen at once, with no wait needed.
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun withdrawAtAPickupPointOfTheGroupWithItsTimeWindow() {
        val checkout = openAddressStep()
        // The withdraw row is named by a string resource, not by backend data.
        val withdraw = checkout.getString(R.string.label_checkout_address_freight_withdraw_option)
        AppTest.waitUntil { freightRow(checkout, withdraw) != null }
        freightRow(checkout, withdraw)!!.performClick()
        ClientTesting.click(checkout, R.id.checkout_address_withdraw_information_block)

        val points = AppTest.next(checkout, SelectPickUpPointActivity::class.java)
        val list = points.findViewById<RecyclerView>(R.id.select_pickup_point_list)
        // The pickup list is expected to show three points.
        AppTest.waitUntil { list.childCount == 3 }
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.adapter_pickup_store_name).text.toString() == "Loja Paulista" }.performClick()

        val detail = AppTest.next(points, SelectPickUpPointDetailActivity::class.java)
        // The chosen point shows two rows of working hours.
        assertEquals(2, detail.findViewById<LinearLayout>(R.id.pickup_point_detail_working_hours_values).childCount)
        // its withdrawal is at a set time: none chosen, nothing sent
        ClientTesting.click(detail, R.id.pickup_point_detail_select)
        assertEquals(detail.getString(R.string.error_address_checkout_next_button_delivery_windows_date), ClientTesting.dialogText())
        // No freight request exists yet. Picking the withdraw row sent nothing, and neither did
        // selecting without a window.
        assertTrue(freightsSent().isEmpty())

        // Picks window 1 of freight retira-2 through the detail screen's own date and time view.
        chooseWindow(detail.findViewById(R.id.pickup_point_detail_date_and_time_selection), "retira-2", 1)
        ClientTesting.click(detail, R.id.pickup_point_detail_select)
        AppTest.waitUntil { detail.isFinishing }
        // The detail screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        val sent = freightsSent().last().getAsJsonArray("Freights")[0].asJsonObject
        // The request carries pickup point 2 and window 1, and the cart's first item now has
        // freight retira-2.
        assertEquals("2", sent["PickupPointId"].asString)
        assertEquals(1, sent.getAsJsonObject("DeliveryWindow")["Id"].asInt)
        assertEquals("retira-2", CartManager.getCart()!!.items[0].selectedFreightId)
    }

    @Test
    fun withdrawInAStoreChosenByStateAndCity() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opens the store chooser with a new, empty FreightBySeller.
        RedirectController.redirect(host, ModuleName.WITHDRAW_IN_STORE, FreightBySeller())
        val screen = AppTest.next(host, PickUpPointSelectStoreActivity::class.java)
        val cities = screen.findViewById<Spinner>(R.id.withdraw_in_store_city)
        // the one state is taken at once; its cities follow
        AppTest.waitUntil { cities.adapter.count == 3 }
        // The count of 3 holds two cities at positions 1 and 2, so position 0 is not a city.
        assertEquals(listOf("Campinas", "São Paulo"), (1..2).map { cities.adapter.getItem(it) })
        ClientTesting.click(screen, R.id.withdraw_in_store_finish)
        // Finishing without a city shows the select-city dialog instead of closing the screen.
        assertEquals(screen.getString(R.string.label_select_city), ClientTesting.dialogText())

        // Selects the second city, then the store at position 1 once the store list has three
        // entries.
        cities.setSelection(2)
        val stores = screen.findViewById<Spinner>(R.id.withdraw_in_store_local)
        AppTest.waitUntil { stores.adapter.count == 3 }
        stores.setSelection(1)
        AppTest.waitUntil { screen.findViewById<View>(R.id.withdraw_in_store_store_information_area).visibility == View.VISIBLE }
        assertEquals("Loja Centro", screen.findViewById<TextView>(R.id.withdraw_in_store_store_name).text.toString())

        ClientTesting.click(screen, R.id.withdraw_in_store_finish)
        AppTest.waitUntil { screen.isFinishing }
        // The getstores request carries the cart's id, and finishing sets freight retira-1 on the
        // first item.
        assertEquals(CartManager.getCart()!!.id, backend.requests().first { it.path() == "/cart/getstores" }.json().asJsonObject["CartId"].asString)
        assertEquals("retira-1", CartManager.getCart()!!.items[0].selectedFreightId)
    }
}
