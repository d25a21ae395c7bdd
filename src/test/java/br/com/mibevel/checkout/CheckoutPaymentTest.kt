package br.com.mibevel.checkout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.checkout.presentation.card.select.one.CheckoutSelectOneCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.checkout.presentation.customerCredit.CustomerCreditActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentFailActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.PixAnotherMobileActivity
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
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

/** Checkout from the payment step on: Ana, signed in, pays a cart holding one phone. */
@RunWith(RobolectricTestRunner::class)
class CheckoutPaymentTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        AppStart.loadStore()
        CartRepository.getInstance().clearCart()
        CardController.getInstance().clear()
        ClientTesting.signIn("ana@example.com", "senha123")
        var added = false
        val item = CartItem().apply { cartId = CartManager.getCartId(); id = "1001"; skuId = "10011"; sellerId = "1"; quantity = 1 }
        CartService.getInstance(RuntimeEnvironment.getApplication()).addProduct(listOf(item), object : CartCallback.CartReturn {
            override fun returnSuccess(result: Cart) = CartManager.saveCart(result).also { added = true }
            override fun returnError(error: MibevelError) = error("add: ${error.message}")
        })
        AppTest.waitUntil { added }
    }

    /** Idles the main looper with its clock running (the finish button animates), until [done]. */
    private fun waitFor(seconds: Int = 20, done: () -> Boolean) =
            AppTest.waitUntil(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun step(checkout: CheckoutActivity): Fragment? = checkout.supportFragmentManager.findFragmentById(R.id.checkout_container)

    /** The checkout as the cart opens it (after fetching the cart), at its payment step. */
    private fun checkoutAtPayment(): CheckoutActivity {
        var fetched = false
        CartRepository.getInstance().forceGetCart(object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(data: Cart) { fetched = true }
            override fun onError(error: MibevelError) = error("cart: ${error.message}")
        })
        AppTest.waitUntil { fetched }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RedirectController.redirect(host, ModuleName.CHECKOUT)
        val intent = shadowOf(host).nextStartedActivity.putExtra(CheckoutActivity.CHECKOUT_STEP, 2)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup().get()
        waitFor { step(checkout)?.view != null && step(checkout) is CheckoutPaymentFragment }
        return checkout
    }

    /** Picks [method] on the payment step, which then moves on to the resume step. */
    private fun pay(checkout: CheckoutActivity, method: String): CheckoutResumeFragment {
        assertTrue(AppStart.texts(step(checkout)!!.view).toString(), AppStart.click(step(checkout)!!.requireView(), method))
        waitFor { step(checkout) is CheckoutResumeFragment && step(checkout)?.view != null }
        return step(checkout) as CheckoutResumeFragment
    }

    /** Picks the option starting with [prefix] in the selection dialog showing. */
    private fun choose(prefix: String) {
        val dialog = ShadowDialog.getLatestDialog() as MibevelCustomSelectionDialog<*>
        val view = dialog.window!!.decorView
        waitFor(5) { AppStart.texts(view).any { it.startsWith(prefix) } }
        assertTrue(AppStart.click(view, AppStart.texts(view).first { it.startsWith(prefix) }))
        dialog.selectButton.performClick()
    }

    private fun lastOrder() = backend.doc("orders").getAsJsonArray("Orders").last().asJsonObject

    /** Pays by bank slip and finishes: the confirmation the checkout opens. */
    private fun placeBankSlipOrder(): PlaceOrderViewActivity {
        val checkout = checkoutAtPayment()
        val resume = pay(checkout, "Boleto Bancário")
        assertTrue(backend.requests().last { it.path() == "/cart/payment/set" }.body().contains("\"MethodId\":\"6\""))
        val shown = AppStart.texts(resume.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Boleto Bancário", "Smartphone Nova X 128 GB Preto")))
        resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        return AppTest.next(checkout, PlaceOrderViewActivity::class.java)
    }

    @Test
    fun bankSlipIsSetAndFinishPlacesTheOrderThenAFreshCartStarts() {
        val cartId = CartManager.getCartId()
        val confirmation = placeBankSlipOrder()

        val order = lastOrder()
        assertEquals("ana@example.com", order["Cart"].asJsonObject["Client"].asJsonObject["Email"].asString)
        assertTrue(confirmation.findViewById<TextView>(R.id.order_number).text.contains(order["OrderId"].asString))
        assertEquals(View.VISIBLE, confirmation.findViewById<View>(R.id.container_placeorder_view_barcode).visibility)
        assertNotEquals(cartId, CartManager.getCartId())
        assertTrue(CartManager.getCart()!!.items.isNullOrEmpty())
    }

    @Test
    fun confirmationDownloadsTheBankSlipAndTracksTheOrder() {
        val confirmation = placeBankSlipOrder()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        confirmation.findViewById<View>(R.id.save_barcode).performClick()
        waitFor { shadowOf(confirmation).peekNextStartedActivity() != null }
        val chooser = shadowOf(confirmation).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", chooser.type)
        val id = lastOrder()["OrderId"].asString
        assertTrue(backend.requests().any { it.path() == "/orders/bankslip/$id.pdf" })

        confirmation.findViewById<View>(R.id.track_order).performClick()
        assertEquals(OrderDetailActivity::class.java.name, shadowOf(confirmation).nextStartedActivity.component!!.className)
    }

    @Test
    fun giftCardIsCheckedAppliedAndRemoved() {
        val checkout = checkoutAtPayment()
        val view = step(checkout)!!.requireView()
        fun applyGiftCard(code: String) {
            view.findViewById<View>(R.id.checkout_payment_gift_card).performClick()
            ClientTesting.dialog().editText.setText(code)
            ClientTesting.confirmDialog()
        }
        applyGiftCard("VALE00")
        waitFor { ShadowToast.getTextOfLatestToast() == "Vale-presente VALE00 inválido." }

        applyGiftCard("VALE50")
        waitFor { view.findViewById<View>(R.id.checkout_payment_remove_gift_card_layout).visibility == View.VISIBLE }
        assertEquals("VALE50", CartManager.getCart()!!.payment.giftCards!![0].redemptionCode)
        assertTrue(view.findViewById<TextView>(R.id.checkout_payment_gift_card_price).text.contains("50,00"))

        view.findViewById<View>(R.id.checkout_payment_remove_gift_card_button).performClick()
        waitFor { view.findViewById<View>(R.id.checkout_payment_remove_gift_card_layout).visibility == View.GONE }
        assertTrue(CartManager.getCart()!!.payment.giftCards.isNullOrEmpty())
    }

    @Test
    fun transparentCheckoutRestartsTheAppWithTheProviderUrl() {
        val checkout = checkoutAtPayment()
        pay(checkout, "Mercado Pago").requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        val restart = shadowOf(checkout).nextStartedActivity
        assertEquals(lastOrder()["TransparentCheckout"].asJsonObject["Url"].asString, restart.getStringExtra("ExtraOpenUri"))
    }

    /** Pays by PIX or AME: Finish opens the digital payment, which places the order and polls its status. */
    private fun payDigitally(method: String): DigitalsPaymentActivity {
        val checkout = checkoutAtPayment()
        pay(checkout, method).requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        val payment = AppTest.next(checkout, DigitalsPaymentActivity::class.java)
        waitFor { backend.requests().any { it.path().startsWith("/cart/payment/") && it.method() == "GET" } }
        return payment
    }

    @Test
    fun pixShowsTheCodeAndOpensTheConfirmationOncePaidHereOrFromAnotherPhone() {
        val payment = payDigitally("Pix")
        val order = lastOrder()
        val code = order["PaymentAuthorizationAppCollection"].asJsonArray[0].asJsonObject["AppPayload"].asJsonObject["Code"].asString
        assertEquals(code.substring(0, 21) + "...", payment.findViewById<TextView>(R.id.tv_pix_code).text.toString())
        payment.findViewById<View>(R.id.btn_pay_another_cel).performClick()
        val another = AppTest.next(payment, PixAnotherMobileActivity::class.java)

        order.addProperty("Status", "payment-approved")   // the client pays
        waitFor(30) { shadowOf(payment).peekNextStartedActivity() != null && shadowOf(another).peekNextStartedActivity() != null }
        for (screen in listOf(payment, another)) {
            val confirmation = AppTest.next(screen, PlaceOrderViewActivity::class.java)
            assertTrue(confirmation.findViewById<TextView>(R.id.order_number).text.contains(order["OrderId"].asString))
        }
        assertTrue(backend.requests().any { it.path().startsWith("/cart/payment/pixstatus/tx-") })
    }

    @Test
    fun ameCanceledLeadsToTheFailScreen() {
        val payment = payDigitally("AME Digital")
        val order = lastOrder()
        order.addProperty("Status", "canceled")
        waitFor(30) { shadowOf(payment).peekNextStartedActivity() != null }
        AppTest.next(payment, DigitalsPaymentFailActivity::class.java)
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

        waitFor { ShadowToast.getTextOfLatestToast()?.contains("não está mais disponível") == true }
        assertTrue(step(checkout) is CheckoutResumeFragment)
        assertTrue(resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).isEnabled)
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity())
        // the client goes back to change the payment
        resume.requireView().findViewById<View>(R.id.change_payment).performClick()
        waitFor { step(checkout) is CheckoutPaymentFragment }
    }

    /** Pays with a new Visa card in 3 installments; an invalid number is flagged first. Ends on the resume. */
    private fun payByNewCard(checkout: CheckoutActivity, number: String): CheckoutResumeFragment {
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Visa"))
        val select = AppTest.next(checkout, CheckoutSelectOneCardActivity::class.java)
        val add = AppTest.next(select, CheckoutAddCardActivity::class.java)
        fun type(id: Int, text: String) = add.findViewById<EditText>(id).setText(text)
        add.findViewById<RecyclerView>(R.id.checkout_add_card_brand).getChildAt(0).performClick()   // Visa
        type(R.id.checkout_add_card_number, "1234567890123456")
        type(R.id.checkout_add_card_name, "ANA SOUZA")
        type(R.id.checkout_add_card_validate, "1230")
        type(R.id.checkout_add_card_code, "123")
        type(R.id.checkout_add_card_document, "52998224725")
        waitFor { true }
        val sent = backend.requests().size
        add.findViewById<View>(R.id.checkout_add_card_next).performClick()
        assertEquals(add.getString(R.string.error_credit_card_number_invalid), add.findViewById<EditText>(R.id.checkout_add_card_number).error)
        assertEquals(sent, backend.requests().size)

        type(R.id.checkout_add_card_number, number)
        add.findViewById<View>(R.id.checkout_add_card_next).performClick()
        assertTrue(add.isFinishing)
        ClientTesting.returnResult(select, add)
        select.findViewById<View>(R.id.choose_card_installment_box).performClick()
        choose("3")
        select.findViewById<EditText>(R.id.choose_card_code).setText("123")
        select.findViewById<View>(R.id.choose_card_apply).performClick()
        waitFor { select.isFinishing }
        val set = backend.requests().last { it.path() == "/cart/payment/set" }.body()
        assertTrue(set, set.contains("\"MethodId\":\"2\"") && set.contains("\"Installment\":3"))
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
        assertTrue(backend.requests().last { it.path() == "/cart/placeorder" }.body().contains("4111111111111111"))
        assertEquals("payment-approved", lastOrder()["Status"].asString)
    }

    @Test
    fun aDeclinedCardShowsTheBankMessageAndStaysOnTheResume() {
        val checkout = checkoutAtPayment()
        val resume = payByNewCard(checkout, "4000000000000002")
        resume.requireView().findViewById<View>(R.id.go_to_paymenyt_button).performClick()
        assertTrue(ClientTesting.dialogText().startsWith("Pagamento recusado"))
        assertTrue(step(checkout) is CheckoutResumeFragment)
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity())
    }

    @Test
    fun customerCreditPaysInInstallments() {
        val checkout = checkoutAtPayment()
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Crédito de cliente"))
        val credit = AppTest.next(checkout, CustomerCreditActivity::class.java)
        assertTrue(credit.findViewById<TextView>(R.id.special_gift_card_balance_text).text.contains("2.000,00"))
        credit.findViewById<View>(R.id.parcelable_credit).performClick()
        choose("2")
        credit.findViewById<View>(R.id.special_gift_card_pay_button).performClick()
        waitFor { credit.isFinishing }
        val set = backend.requests().last { it.path() == "/cart/payment/set" }.body()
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
        val scan = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(CardIOActivity::class.java.name, scan.component!!.className)
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false))
    }

    @Test
    fun aPaymentWithSubOptionsIsChosenInADialog() {
        val checkout = checkoutAtPayment()
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Na entrega: dinheiro"))
        choose("Na entrega: cartão")
        waitFor { step(checkout) is CheckoutResumeFragment }
        assertTrue(backend.requests().last { it.path() == "/cart/payment/set" }.body().contains("\"MethodId\":\"202\""))
    }

    @Test
    fun twoCardsOpenTheirScreenWhenTheStoreOffersThem() {
        backend.config("hasTwoCards", true)
        AppStart.loadStore()
        val checkout = checkoutAtPayment()
        assertTrue(AppStart.click(step(checkout)!!.requireView(), "Dois cartões de crédito"))
        val two = AppTest.next(checkout, CheckoutSelectTwoCardsActivity::class.java)
        val shown = AppStart.texts(two.window.decorView)
        assertEquals(shown.toString(), 2, shown.count { it == two.getString(R.string.two_cards_add_card) })
    }
}
