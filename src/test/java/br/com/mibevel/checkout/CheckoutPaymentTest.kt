/*
 * Walks a signed-in client through checkout from the payment step to the order and beyond, under
 * Robolectric. setUp starts Home and signs the client in. cartFromHome adds the phone from its
 * product page, opened through Home's banner. checkoutAtPayment then moves that cart through the
 * profile and address steps. From there pay, payByNewCard and payDigitally choose a method, and
 * each test asserts on the fragment in the checkout container, the screens started, the request
 * bodies the backend recorded and the orders it stored. Tests that toggle backend flags reload the
 * store first. Status polls are driven by editing the backend's last order and idling the main
 * looper with its clock running.
 */
package br.com.mibevel.checkout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.base.widget.MibevelBannerList
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.address.CheckoutAddressFragment
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.checkout.presentation.card.select.one.CheckoutSelectOneCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.checkout.presentation.customerCredit.CustomerCreditActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentFailActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.PixAnotherMobileActivity
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileFragment
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.product.ProductTesting
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.subscription.presentation.create.SubscriptionCreateActivity
import br.com.mibevel.subscription.presentation.details.SubscriptionDetailsActivity
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity
import br.com.mibevel.subscription.widget.SubscriptionCartItemFooterView
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.dialog.MibevelCustomSelectionDialog
import io.card.payment.CardIOActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend
import java.time.Duration

/** Checkout from the payment step on: Ana, signed in, pays a cart holding the phone, added from its page as Home's banner opens it. */
@RunWith(RobolectricTestRunner::class)
class CheckoutPaymentTest {

    /**
     * Tests edit its config and documents, and read back the requests it received and the orders
     * it stored.
     */
    private lateinit var backend: StoreBackend
    /**
     * Home, started and signed in during setUp; several tests open later screens from it.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        AppStart.loadStore()
        CartRepository.getInstance().clearCart()
        // Saved cards are process-wide like the cart, so clearing them keeps one test's cards out
        // of the next.
        CardController.getInstance().clear()
        // the app's first start empties the cart: Ana opens it, signs in, then shops
        home = AppStart.home()
        // Taking Home's permission request here keeps the waits for later started screens from
        // picking it up instead.
        AppStart.started(home)   // Home's permission request, which a later wait for a started screen would take
        ClientTesting.signIn("ana@example.com", "senha123")
    }

    /** Idles the main looper with its clock running (the finish button animates), until [done]. */
    private fun waitFor(seconds: Int = 20, done: () -> Boolean) =
            AppTest.waitUntil(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Null until the checkout attaches its first step; the callers also check view so they never
     * act on a step that has not inflated.
     */
    private fun step(checkout: CheckoutActivity): Fragment? = checkout.supportFragmentManager.findFragmentById(R.id.checkout_container)

    /** The cart as Home's toolbar opens it, once the phone's page, from Home's banner, has added the phone. */
    private fun cartFromHome(): CartActivity {
        val linear = home.findViewById<ViewGroup>(R.id.home_linear)
        // The banner at pager index 1 is the one that opens the phone, so the wait lasts until the
        // pager has more than one child.
        AppTest.waitUntil { AppStart.views(linear).any { it is MibevelBannerList && it.findViewById<ViewPager>(R.id.banner_list_pager).childCount > 1 } }
        AppStart.views(linear).first { it is MibevelBannerList }.findViewById<ViewPager>(R.id.banner_list_pager).getChildAt(1)
                .findViewById<View>(R.id.banner_image).performClick()
        val page = AppStart.opened(home, ProductActivity::class.java)
        AppTest.waitUntil { page.findViewById<TextView>(R.id.product_name).text.isNotEmpty() }
        page.findViewById<View>(R.id.product_add_to_cart).performClick()
        // The product page finishes once the add succeeds, which is how this helper knows the
        // phone is in the cart.
        AppTest.waitUntil { page.isFinishing }
        // The cart is opened through the toolbar menu action as a tap would, not through a
        // redirect.
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.open_cart, 0)
        return AppStart.opened(home, CartActivity::class.java)
    }

    /** The row of the freight named [name] on the address step, once shown. */
    private fun freight(checkout: CheckoutActivity, name: String): View? {
        // Returns null while the address step is not shown, so waitFor can poll this helper
        // safely.
        val list = checkout.findViewById<RecyclerView>(R.id.checkout_address_select_freight_list) ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { AppStart.texts(it).contains(name) }
    }

    /** The checkout as the cart's button opens it, taken through the profile and address steps (normal delivery) to payment. */
    private fun checkoutAtPayment(cart: CartActivity = cartFromHome()): CheckoutActivity {
        cart.findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        val checkout = AppTest.next(cart, CheckoutActivity::class.java)
        waitFor { step(checkout)?.view != null && step(checkout) is CheckoutProfileFragment }
        checkout.findViewById<View>(R.id.checkout_profile_next).performClick()
        // the pager takes Ana's address once it has rested on it for a second
        waitFor { CartManager.getCart()?.shipping?.selectedAddress != null && freight(checkout, "Entrega normal") != null }
        freight(checkout, "Entrega normal")!!.performClick()
        // Waits until every cart item carries the "normal" freight id, so the next step sees the
        // chosen freight.
        waitFor { CartManager.getCart()!!.items.all { it.selectedFreightId == "normal" } }
        checkout.findViewById<View>(R.id.btn_next).performClick()
        waitFor { step(checkout)?.view != null && step(checkout) is CheckoutPaymentFragment }
        return checkout
    }

    /** Picks [method] on the payment step, which then moves on to the resume step. */
    private fun pay(checkout: CheckoutActivity, method: String): CheckoutResumeFragment {
        // AppStart.click returns false when no view shows the text; the assertion message then
        // lists the texts the step does show.
        assertTrue(AppStart.texts(step(checkout)!!.view).toString(), AppStart.click(step(checkout)!!.requireView(), method))
        waitFor { step(checkout) is CheckoutResumeFragment && step(checkout)?.view != null }
        return step(checkout) as CheckoutResumeFragment
    }

    /** Picks the option starting with [prefix] in the selection dialog showing. */
    private fun choose(prefix: String) {
        // Casting fails with ClassCastException when the latest dialog is not a selection dialog,
        // failing the test at once.
        val dialog = ShadowDialog.getLatestDialog() as MibevelCustomSelectionDialog<*>
        val view = dialog.window!!.decorView
        // Options fill in asynchronously, so the wait lasts until one starts with [prefix]; the
        // first such text is then clicked and the choice confirmed with the select button.
        waitFor(5) { AppStart.texts(view).any { it.startsWith(prefix) } }
        assertTrue(AppStart.click(view, AppStart.texts(view).first { it.startsWith(prefix) }))
        dialog.selectButton.performClick()
    }

    /**
     * The last entry in the backend's orders document; tests add properties to it, and the status
     * polls read those changes on their next request.
     */
    private fun lastOrder() = backend.doc("orders").getAsJsonArray("Orders").last().asJsonObject

    /** Pays by bank slip and finishes: the confirmation the checkout opens. */
    private fun placeBankSlipOrder(): PlaceOrderViewActivity {
        val checkout = checkoutAtPayment()
        val resume = pay(checkout, "Boleto Bancário")
        // The bank-slip choice must reach the backend: the last payment-set body has to carry
        // method id 6.
        assertTrue(backend.requests().last { it.path() == "/cart/payment/set" }.body().contains("\"MethodId\":\"6\""))
        val shown = AppStart.texts(resume.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Boleto Bancário", "Smartphone Nova X 128 GB Preto")))
        resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        // The confirmation is the screen the checkout starts after Finish; AppTest.next builds it
        // from that intent.
        return AppTest.next(checkout, PlaceOrderViewActivity::class.java)
    }

    @Test
    fun bankSlipIsSetAndFinishPlacesTheOrderThenAFreshCartStartsAndMyOrdersOffersTheSlip() {
        // Taken before ordering so the test can prove a new cart replaced it.
        val cartId = CartManager.getCartId()
        val confirmation = placeBankSlipOrder()

        val order = lastOrder()
        assertEquals("ana@example.com", order["Cart"].asJsonObject["Client"].asJsonObject["Email"].asString)
        // The confirmation's order number and the stored order's client email both tie the order
        // to this checkout.
        assertTrue(confirmation.findViewById<TextView>(R.id.order_number).text.contains(order["OrderId"].asString))
        assertEquals(View.VISIBLE, confirmation.findViewById<View>(R.id.container_placeorder_view_barcode).visibility)
        assertNotEquals(cartId, CartManager.getCartId())
        // After the order, the app holds a new cart id with no items.
        assertTrue(CartManager.getCart()!!.items.isNullOrEmpty())

        // My orders, from Home's menu: the order's row offers its bank slip
        home.findViewById<DrawerLayout>(R.id.nav_menu_drawer).openDrawer(GravityCompat.START, false)
        val menu = home.findViewById<RecyclerView>(R.id.nav_menu_list)
        AppTest.waitUntil { menu.childCount > 0 }
        assertTrue(AppStart.click(menu, "Meus pedidos"))
        val orders = AppStart.opened(home, OrderListActivity::class.java)
        // The list is ready once it holds three orders, the placed one among them.
        AppTest.waitUntil { orders.findViewById<RecyclerView>(R.id.order_list_list)?.adapter?.itemCount == 3 }
        val list = orders.findViewById<RecyclerView>(R.id.order_list_list)
        val adapter = list.adapter!!
        // Builds and binds a view holder for every position by hand, since the recycler only lays
        // out the rows that fit on screen; the row wanted is the one whose title contains the new
        // order id.
        val row = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }.first { it.findViewById<TextView>(R.id.orders_list_row_title).text.contains(order["OrderId"].asString) }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.print_invoice).visibility)
    }

    @Test
    fun confirmationDownloadsTheBankSlipAndTracksTheOrder() {
        val confirmation = placeBankSlipOrder()
        // Granting storage permissions lets Save proceed to sharing the file without asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        confirmation.findViewById<View>(R.id.save_barcode).performClick()
        waitFor { shadowOf(confirmation).peekNextStartedActivity() != null }
        // The started intent is a chooser; the PDF intent it wraps sits in EXTRA_INTENT.
        val chooser = shadowOf(confirmation).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", chooser.type)
        val id = lastOrder()["OrderId"].asString
        // The slip is fetched from the backend under the order's id, so the request path carries
        // that id.
        assertTrue(backend.requests().any { it.path() == "/orders/bankslip/$id.pdf" })

        confirmation.findViewById<View>(R.id.track_order).performClick()
        // Track order goes to the order detail screen.
        assertEquals(OrderDetailActivity::class.java.name, shadowOf(confirmation).nextStartedActivity.component!!.className)
    }

    @Test
    fun giftCardIsCheckedAppliedAndRemoved() {
        val checkout = checkoutAtPayment()
        val view = step(checkout)!!.requireView()
        // Opens the gift-card dialog, types [code] into its field and confirms.
        fun applyGiftCard(code: String) {
            view.findViewById<View>(R.id.checkout_payment_gift_card).performClick()
            ClientTesting.dialog().editText.setText(code)
            ClientTesting.confirmDialog()
        }
        applyGiftCard("VALE00")
        // A rejected code shows the backend's message as a toast and leaves the remove layout
        // hidden.
        waitFor { ShadowToast.getTextOfLatestToast() == "Vale-presente VALE00 inválido." }

        applyGiftCard("VALE50")
        // The remove layout appears only after the card is applied; the stored payment then holds
        // VALE50, and the price shows 50,00.
        waitFor { view.findViewById<View>(R.id.checkout_payment_remove_gift_card_layout).visibility == View.VISIBLE }
        assertEquals("VALE50", CartManager.getCart()!!.payment.giftCards!![0].redemptionCode)
        assertTrue(view.findViewById<TextView>(R.id.checkout_payment_gift_card_price).text.contains("50,00"))

        view.findViewById<View>(R.id.checkout_payment_remove_gift_card_button).performClick()
        // Removing the card hides the layout again and empties the payment's gift cards.
        waitFor { view.findViewById<View>(R.id.checkout_payment_remove_gift_card_layout).visibility == View.GONE }
        assertTrue(CartManager.getCart()!!.payment.giftCards.isNullOrEmpty())
    }

    @Test
    fun anEmployeeCodeOnTheResumeKeepsOneRowPerPayment() {
        // The employee-code field on the resume depends on this flag, so it is set and the store
        // reloaded before checkout starts.
        backend.config("HasAddEmployee", true)
        AppStart.loadStore()
        val view = pay(checkoutAtPayment(), "Boleto Bancário").requireView()
        view.findViewById<EditText>(R.id.checkout_resume_employee_code).apply { setText("V100"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitFor { AppStart.texts(view).contains("Ana Souza") }
        // Adding the employee must not add a second payment row; the list still holds exactly one.
        assertEquals(1, view.findViewById<RecyclerView>(R.id.checkout_resume_payment_list).adapter!!.itemCount)
    }

    @Test
    fun transparentCheckoutRestartsTheAppWithTheProviderUrl() {
        val checkout = checkoutAtPayment()
        // Pays by the transparent-checkout method, then taps Finish on the resume.
        pay(checkout, "Mercado Pago").requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        val restart = shadowOf(checkout).nextStartedActivity
        // The app restarts with the provider URL stored on the order, passed in the ExtraOpenUri
        // extra.
        assertEquals(lastOrder()["TransparentCheckout"].asJsonObject["Url"].asString, restart.getStringExtra("ExtraOpenUri"))
    }

    /** Pays by PIX or AME: Finish opens the digital payment, which places the order and polls its status. */
    private fun payDigitally(method: String): DigitalsPaymentActivity {
        val checkout = checkoutAtPayment()
        pay(checkout, method).requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        // Finish starts the digital payment screen, which places the order itself.
        val payment = AppStart.opened(checkout, DigitalsPaymentActivity::class.java)
        // the placed order's reply starts the countdown (an earlier test's polls may still reach the backend)
        waitFor { payment.findViewById<TextView>(R.id.tv_clock).text.isNotEmpty() }
        return payment
    }

    /** The [count] order screens the app starts, past the system's own: the host keeps one list of started screens for the whole app. */
    private fun confirmations(from: Activity, count: Int): List<PlaceOrderViewActivity> {
        val started = mutableListOf<Intent>()
        // Drains every intent started so far, keeps those with a component, and repeats until
        // [count] have gathered within 30 seconds.
        waitFor(30) { started.addAll(generateSequence { shadowOf(from).nextStartedActivity }.filter { it.component != null }); started.size >= count }
        assertTrue(started.all { it.component!!.className == PlaceOrderViewActivity::class.java.name })
        // Builds each confirmation from its own intent, so every started screen can be checked,
        // not only the last.
        return started.map { Robolectric.buildActivity(PlaceOrderViewActivity::class.java, it).setup().get() }
    }

    @Test
    fun pixShowsTheCodeAndOpensTheConfirmationOncePaidHereOrFromAnotherPhone() {
        val payment = payDigitally("Pix")
        val order = lastOrder()
        val code = order["PaymentAuthorizationAppCollection"].asJsonArray[0].asJsonObject["AppPayload"].asJsonObject["Code"].asString
        // The screen shows the first 21 characters of the code followed by "...", so a
        // 30-character code shows 21 characters and the ellipsis.
        assertEquals(code.substring(0, 21) + "...", payment.findViewById<TextView>(R.id.tv_pix_code).text.toString())
        payment.findViewById<View>(R.id.btn_pay_another_cel).performClick()
        val another = AppStart.opened(payment, PixAnotherMobileActivity::class.java)

        // Changing the stored order's status is what the next status polls report.
        order.addProperty("Status", "payment-approved")   // the client pays
        // each screen opens the confirmation at its next poll
        for (confirmation in confirmations(another, 2)) {
            assertTrue(confirmation.findViewById<TextView>(R.id.order_number).text.contains(order["OrderId"].asString))
        }
        // Shows the status was polled through the pixstatus endpoint with a transaction id.
        assertTrue(backend.requests().any { it.path().startsWith("/cart/payment/pixstatus/tx-") })
    }

    @Test
    fun aPixCanceledWhileShownOnAnotherPhoneOpensThePixFailScreenFromEach() {
        val payment = payDigitally("Pix")
        payment.findViewById<View>(R.id.btn_pay_another_cel).performClick()
        val another = AppStart.opened(payment, PixAnotherMobileActivity::class.java)

        // A canceled status leads each polling screen to the fail screen.
        lastOrder().addProperty("Status", "canceled")
        // each screen opens the fail screen at its next poll
        val started = mutableListOf<Intent>()
        // Same draining as confirmations(), but here the screens started are fail screens, built
        // and checked by their title.
        waitFor(30) { started.addAll(generateSequence { shadowOf(another).nextStartedActivity }.filter { it.component != null }); started.size >= 2 }
        for (intent in started) {
            val fail = Robolectric.buildActivity(DigitalsPaymentFailActivity::class.java, intent).setup().get()
            assertEquals(fail.getString(R.string.activity_pix_title), fail.title.toString())
        }
    }

    @Test
    fun afterAPixOrderTheNextCheckoutStillHasTheSignedInClient() {
        // Taken before paying so the wait below can see the cart change.
        val cartId = CartManager.getCartId()
        val payment = payDigitally("Pix")
        lastOrder().addProperty("Status", "payment-approved")
        // Waits for the confirmation, which proves the order went through.
        confirmations(payment, 1)
        // the new cart is Ana's
        waitFor { CartManager.getCartId() != cartId && CartManager.getCart()?.client?.email == "ana@example.com" }

        // the phone again, then the cart and its checkout (Home's banners have moved on by now)
        var added = false
        // Adds the phone directly through CartManager; the banners no longer lead to it.
        CartManager.addProductItems(listOf(CartItem().apply { id = "1001"; skuId = "10011"; sellerId = "1"; quantity = 1 }),
                ServiceObserver.create<Cart>({ added = true }, { error("add: ${it.message}") }))
        waitFor { added }
        // A fresh host, since the redirect to the cart needs an Activity to start from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RedirectController.redirect(host, ModuleName.CART)
        val cart = AppStart.opened(host, CartActivity::class.java)
        cart.findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        val checkout = AppTest.next(cart, CheckoutActivity::class.java)
        waitFor { step(checkout) is CheckoutProfileFragment }
        // The profile step is filled with the same client's email, and Next moves on to the
        // address step.
        assertEquals("ana@example.com", checkout.findViewById<EditText>(R.id.email_personal_info).text.toString())
        checkout.findViewById<View>(R.id.checkout_profile_next).performClick()
        waitFor { step(checkout) is CheckoutAddressFragment }
    }

    @Test
    fun ameCanceledLeadsToTheFailScreen() {
        val payment = payDigitally("AME Digital")
        val order = lastOrder()
        // A canceled status makes the next poll open the fail screen.
        order.addProperty("Status", "canceled")
        waitFor(30) { shadowOf(payment).peekNextStartedActivity() != null }
        AppTest.next(payment, DigitalsPaymentFailActivity::class.java)
        // The poll goes to the digital-payment status endpoint for this order's id.
        assertTrue(backend.requests().any { it.path() == "/cart/payment/ameDigitalStatus/" + order["OrderId"].asString })
    }

    @Test
    fun failedPlaceOrderShowsTheBackendMessageAndStaysOnTheResume() {
        val checkout = checkoutAtPayment()
        val resume = pay(checkout, "Boleto Bancário")
        // the phone sells out meanwhile
        backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }.first { it["Id"].asString == "1001" }
                .getAsJsonArray("Skus")[0].asJsonObject.getAsJsonArray("Sellers")[0].asJsonObject.addProperty("Quantity", 0)
        resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()

        // The backend's unavailability message is shown as a toast.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("não está mais disponível") == true }
        assertTrue(step(checkout) is CheckoutResumeFragment)
        assertTrue(resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).isEnabled)
        // On failure the checkout stays on the resume, Finish stays enabled for another try, and
        // no screen is started.
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity())
        // the client goes back to change the payment
        resume.requireView().findViewById<View>(R.id.change_payment).performClick()
        // Change payment takes the checkout back to the payment step.
        waitFor { step(checkout) is CheckoutPaymentFragment }
    }

    /** Pays with a new Visa card in 3 installments; an invalid number is flagged first. Ends on the resume. */
    private fun payByNewCard(checkout: CheckoutActivity, number: String): CheckoutResumeFragment {
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Visa"))
        val select = AppTest.next(checkout, CheckoutSelectOneCardActivity::class.java)
        val add = AppTest.next(select, CheckoutAddCardActivity::class.java)
        fun type(id: Int, text: String) = add.findViewById<EditText>(id).setText(text)
        // Taps the first brand in the list.
        add.findViewById<RecyclerView>(R.id.checkout_add_card_brand).getChildAt(0).performClick()   // Visa
        type(R.id.checkout_add_card_number, "1234567890123456")
        type(R.id.checkout_add_card_name, "ANA SOUZA")
        type(R.id.checkout_add_card_validate, "1230")
        type(R.id.checkout_add_card_code, "123")
        type(R.id.checkout_add_card_document, "52998224725")
        // One idle pass so the typed texts are processed before Next is tapped.
        waitFor { true }
        val sent = backend.requests().size
        add.findViewById<View>(R.id.checkout_add_card_next).performClick()
        assertEquals(add.getString(R.string.error_credit_card_number_invalid), add.findViewById<EditText>(R.id.checkout_add_card_number).error)
        // The invalid number is rejected on the screen, with the field's error set and no request
        // sent.
        assertEquals(sent, backend.requests().size)

        // Only the number is replaced; the other fields keep their values from before.
        type(R.id.checkout_add_card_number, number)
        add.findViewById<View>(R.id.checkout_add_card_next).performClick()
        assertTrue(add.isFinishing)
        // Returns the new card to the selection screen, which then needs an installment count and
        // the security code before Apply.
        ClientTesting.returnResult(select, add)
        select.findViewById<View>(R.id.choose_card_installment_box).performClick()
        choose("3")
        select.findViewById<EditText>(R.id.choose_card_code).setText("123")
        select.findViewById<View>(R.id.choose_card_apply).performClick()
        waitFor { select.isFinishing }
        val set = backend.requests().last { it.path() == "/cart/payment/set" }.body()
        // The payment-set body must carry method id 2 and three installments.
        assertTrue(set, set.contains("\"MethodId\":\"2\"") && set.contains("\"Installment\":3"))
        // The selection's result goes back to the checkout before the payment step's Next moves to
        // the resume.
        ClientTesting.returnResult(checkout, select)
        step(checkout)!!.requireView().findViewById<View>(R.id.checkout_payment_next).performClick()
        waitFor { step(checkout) is CheckoutResumeFragment && step(checkout)?.view != null }
        return step(checkout) as CheckoutResumeFragment
    }

    @Test
    fun anAddedCardPaysInInstallmentsAndTheOrderCarriesIt() {
        val checkout = checkoutAtPayment()
        payByNewCard(checkout, "4111111111111111").requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        AppTest.next(checkout, PlaceOrderViewActivity::class.java)
        // The place-order request carries the card number, and the stored order ends
        // payment-approved.
        assertTrue(backend.requests().last { it.path() == "/cart/placeorder" }.body().contains("4111111111111111"))
        assertEquals("payment-approved", lastOrder()["Status"].asString)
    }

    @Test
    fun aDeclinedCardShowsTheBankMessageAndStaysOnTheResume() {
        val checkout = checkoutAtPayment()
        val resume = payByNewCard(checkout, "4000000000000002")
        resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        // This number is declined by the backend; its message shows in a dialog, and the checkout
        // stays on the resume with no screen started.
        assertTrue(ClientTesting.dialogText().startsWith("Pagamento recusado"))
        assertTrue(step(checkout) is CheckoutResumeFragment)
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity())
    }

    @Test
    fun customerCreditPaysInInstallments() {
        val checkout = checkoutAtPayment()
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Crédito de cliente"))
        val credit = AppTest.next(checkout, CustomerCreditActivity::class.java)
        // The credit screen shows the client's available balance, 2.000,00.
        assertTrue(credit.findViewById<TextView>(R.id.special_gift_card_balance_text).text.contains("2.000,00"))
        credit.findViewById<View>(R.id.parcelable_credit).performClick()
        choose("2")
        credit.findViewById<View>(R.id.special_gift_card_pay_button).performClick()
        waitFor { credit.isFinishing }
        val set = backend.requests().last { it.path() == "/cart/payment/set" }.body()
        // The payment-set body must carry method id 80 with two installments.
        assertTrue(set, set.contains("\"MethodId\":\"80\"") && set.contains("\"Installment\":2"))

        ClientTesting.returnResult(checkout, credit)
        step(checkout)!!.requireView().findViewById<View>(R.id.checkout_payment_next).performClick()
        waitFor { step(checkout) is CheckoutResumeFragment }
    }

    @Test
    fun theCardScannerOpensCardIo() {
        val checkout = checkoutAtPayment()
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Visa"))
        val add = AppTest.next(AppTest.next(checkout, CheckoutSelectOneCardActivity::class.java), CheckoutAddCardActivity::class.java)
        add.findViewById<View>(R.id.checkout_add_card_scanner).performClick()
        // The scanner is started for a result; the intent targets CardIOActivity and asks it to
        // require the CVV.
        val scan = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(CardIOActivity::class.java.name, scan.component!!.className)
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false))
    }

    @Test
    fun aPaymentWithSubOptionsIsChosenInADialog() {
        val checkout = checkoutAtPayment()
        // This method has sub-options, so tapping it opens a selection dialog rather than moving
        // on.
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Na entrega: dinheiro"))
        choose("Na entrega: cartão")
        waitFor { step(checkout) is CheckoutResumeFragment }
        // The chosen sub-option sets method id 202 and the checkout moves to the resume.
        assertTrue(backend.requests().last { it.path() == "/cart/payment/set" }.body().contains("\"MethodId\":\"202\""))
    }

    @Test
    fun aLineSubscribedInTheCartBecomesASubscriptionOnceOrdered() {
        // The subscription module must be on, so the flag is set and the store reloaded before the
        // cart opens.
        backend.config("enableSubscriptionModule", true)
        AppStart.loadStore()
        // the phone is also sold by subscription, as the T-shirt is
        val products = backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }
        // Copies 1010's subscription data onto the phone; deepCopy keeps the two products from
        // sharing one JSON element.
        products.first { it["Id"].asString == "1001" }.add("Subscription", products.first { it["Id"].asString == "1010" }["Subscription"].deepCopy())
        // Measures with unspecified specs and lays out at 1080 × 4000, so the recycler binds
        // enough rows for the lookups below.
        fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        val cart = cartFromHome()
        val lines = laidOut(cart.findViewById(R.id.cart_recycler))
        AppTest.waitUntil { ProductTesting.find(lines, SubscriptionCartItemFooterView::class.java).isNotEmpty() }
        // Exactly one line offers a subscription footer; single() fails the test otherwise.
        ProductTesting.find(lines, SubscriptionCartItemFooterView::class.java).single().performClick()
        val create = AppTest.next(cart, SubscriptionCreateActivity::class.java)
        ProductTesting.find(create.window.decorView, RadioButton::class.java).first { it.text.toString() == "Mensal" }.performClick()
        create.findViewById<View>(R.id.create_subscription_apply).performClick()
        // Picks the monthly period and applies it; the create screen finishing marks the line as
        // subscribed.
        AppTest.waitUntil { create.isFinishing }

        // Passes the prepared cart, so checkoutAtPayment skips cartFromHome.
        val checkout = checkoutAtPayment(cart)
        pay(checkout, "Boleto Bancário").requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        AppTest.next(checkout, PlaceOrderViewActivity::class.java)

        // My subscriptions: Ana's two and the phone's, monthly
        RedirectEvaluator.evaluate(home, Redirect(50))
        val subscriptions = AppStart.opened(home, SubscriptionListActivity::class.java)
        val rows = subscriptions.findViewById<RecyclerView>(R.id.subscription_list_list)
        // Waits for four rows before opening the one at position 2.
        AppTest.waitUntil { rows.adapter?.itemCount == 4 }
        laidOut(rows).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val details = AppTest.next(subscriptions, SubscriptionDetailsActivity::class.java)
        laidOut(details.findViewById(R.id.subscription_details_list))
        // The details screen shows the monthly period and the phone.
        assertTrue(AppStart.texts(details.window.decorView).containsAll(listOf("Mensal", "Smartphone Nova X 128 GB Preto")))
    }

    @Test
    fun twoCardsOpenTheirScreenWhenTheStoreOffersThem() {
        // The two-card option is only offered with this flag, so it is set and the store reloaded
        // before checkout.
        backend.config("hasTwoCards", true)
        AppStart.loadStore()
        val checkout = checkoutAtPayment()
        assertTrue(AppStart.click(step(checkout)!!.requireView(), checkout.getString(R.string.label_payment_type_two_credit_card)))
        val two = AppTest.next(checkout, CheckoutSelectTwoCardsActivity::class.java)
        val shown = AppStart.texts(two.window.decorView)
        // The two-cards screen starts with one add-card control for each card, two in all.
        assertEquals(shown.toString(), 2, shown.count { it == two.getString(R.string.two_cards_add_card) })
    }
}
