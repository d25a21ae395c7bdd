/*
 * Robolectric tests of the order screens. Each test works against the StoreBackend that AppTest
 * returns, signs a client in where needed, and opens the order list through redirect 27 or through
 * the deep link that Home opens. It then checks three things: the rows the list's adapter binds,
 * the requests the backend recorded, and the activities the screen started. setUp must run before
 * any helper, because every helper needs the loaded store and the plain host Activity. Tests that
 * edit the backend's order documents do so before signing in, so the list reads the edited data.
 */
package br.com.mibevel.orders

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.StoreBackend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    /**
     * Set in setUp for each test; holds the order documents the tests edit and the requests the
     * tests inspect.
     */
    private lateinit var backend: StoreBackend
    /**
     * A bare Activity that only serves as the starting context for redirects and for AppTest.next.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // The backend is taken first, then the store is loaded through AppStart, and only then is
        // the host built.
        backend = AppTest.backend()
        AppStart.loadStore()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** "My orders" as redirect 27 (the profile menu) opens it, or as Home opens the deep link order. */
    private fun myOrders(fromLink: Boolean = false): Pair<OrderListActivity, RecyclerView> {
        // With fromLink the screen comes from AppStart opening Home with the order link; otherwise
        // redirect 27 is evaluated on host and the next started OrderListActivity is taken.
        val screen = if (fromLink) AppStart.opened(AppStart.home("eletrum://order"), OrderListActivity::class.java) else {
            RedirectEvaluator.evaluate(host, Redirect(27))
            AppTest.next(host, OrderListActivity::class.java)
        }
        // the pager makes its page once laid out
        AppTest.waitUntil { screen.findViewById<RecyclerView>(R.id.order_list_list) != null }
        return screen to screen.findViewById(R.id.order_list_list)
    }

    /** The row the list shows at [position], bound as the list binds it. */
    private fun row(list: RecyclerView, position: Int): View {
        // Creates and binds a new holder rather than reading a laid-out child, so positions beyond
        // the visible ones, such as 12, can be checked.
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** The page the pager shows: the one laid out at its scroll position. */
    private fun shownPage(pager: ViewPager): View = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }

    /**
     * The row's title text, compared against R.string.orders_title_id formatted with an order
     * number.
     */
    private fun title(list: RecyclerView, position: Int) = row(list, position).findViewById<TextView>(R.id.orders_list_row_title).text.toString()

    /** The texts of [view] and its children that are not hidden. */
    private fun texts(view: View): List<String> = when {
        // A hidden view also hides its whole subtree, so a GONE container contributes nothing.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Walks children depth-first, so texts come out in layout order; views that are neither
        // TextView nor ViewGroup add nothing.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun myOrdersListsTheClientsOrdersPageByPageAndFollowsTracking() {
        // Ana has two orders; eleven more than a page of ten holds
        val orders = backend.doc("orders").getAsJsonArray("Orders")
        // The first order in the document serves as the template; each copy is a deep copy, so
        // changing its id and date leaves the template as it was.
        val delivered = orders[0].asJsonObject
        // Adds 11 copies with OrderId 80001 to 80011 and dates rising with i; with the client's
        // own two orders that makes 13.
        for (i in 1..11) orders.add(delivered.deepCopy().apply { addProperty("OrderId", "${80000 + i}"); addProperty("CreateDate", "2025-01-${10 + i}T10:00:00") })
        ClientTesting.signIn("ana@example.com", "senha123")
        val (screen, list) = myOrders()

        // Only the first page of ten is loaded at first.
        AppTest.waitUntil { list.adapter?.itemCount == 10 }
        assertEquals(screen.getString(R.string.orders_title_id, "70002"), title(list, 0))
        // Scrolling to position 9, the last row of page one, makes the list request page two; the
        // count then becomes 10 + 3 = 13.
        list.scrollToPosition(9)
        AppTest.waitUntil { list.adapter?.itemCount == 13 }
        // Row 12 is 80001, the copy with the earliest date of those added.
        assertEquals(screen.getString(R.string.orders_title_id, "80001"), title(list, 12))
        // Collects the Page value from each JSON body sent to /client/orders; both 1 and 2 must
        // appear.
        val pages = backend.requests().filter { it.path() == "/client/orders" }.map { it.json().asJsonObject["Page"].asInt }
        assertTrue(pages.containsAll(listOf(1, 2)))
        // Bruno's order is not Ana's
        assertTrue((0 until 13).none { title(list, it).contains("70003") })

        // Row 1 is the order with a package, and its tracking container opens the in-app browser.
        row(list, 1).findViewById<View>(R.id.track_order_container).performClick()
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(InAppBrowserActivity::class.java.name, browser.component?.className)
        // The URL is passed in the ExtraUrl extra and ends with the package's tracking code.
        assertEquals("https://127.0.0.1/tracking/BR123456789BR", browser.extras!!.get("ExtraUrl").toString())
    }

    @Test
    fun anOrderWithNoPackageYetIsListed() {
        // Gives the second order an empty Packages array; the list must still show both orders
        // without failing on it.
        backend.doc("orders").getAsJsonArray("Orders")[1].asJsonObject.add("Packages", com.google.gson.JsonArray())
        ClientTesting.signIn("ana@example.com", "senha123")
        val (screen, list) = myOrders()
        AppTest.waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(screen.getString(R.string.orders_title_id, "70002"), title(list, 0))
    }

    @Test
    fun anOrderOpensWithItsItemsAndPricesAndBuyAgainFillsTheCart() {
        ClientTesting.signIn("ana@example.com", "senha123")
        val (screen, list) = myOrders()
        AppTest.waitUntil { list.adapter?.itemCount == 2 }
        // Row 1 is order 70001, whose detail the assertions below read.
        row(list, 1).performClick()
        val detail = AppTest.next(screen, OrderDetailActivity::class.java)

        assertEquals(detail.getString(R.string.title_order, "70001"), detail.title.toString())
        val items = detail.findViewById<RecyclerView>(R.id.order_detail_list)
        // Gathers the visible texts of every bound row of the detail list, so status, item names
        // and total can be found wherever they sit.
        val texts = (0 until items.adapter!!.itemCount).flatMap { texts(row(items, it)) }
        assertTrue(texts.containsAll(listOf("Entregue", "Fone de Ouvido Lumo Bluetooth", "Liquidificador Casa Forte 900 W")))
        // The total is compared through PriceFormatter, so the assertion follows the app's
        // currency format.
        assertTrue(texts.contains(PriceFormatter.format(569.7f)))

        detail.findViewById<View>(R.id.order_detail_buy_again).performClick()
        // Buy again fills the cart asynchronously; the test waits until both items are present.
        AppTest.waitUntil { CartRepository.getInstance().getCart()?.items?.size == 2 }
        val cart = CartRepository.getInstance().getCart()!!.items.associate { it.id to it.quantity }
        // Quantities are keyed by product id: 2 of item 1004 and 1 of item 1006.
        assertEquals(mapOf("1004" to 2, "1006" to 1), cart)
    }

    @Test
    fun anOrderGivenByItsNumberIsFetched() {
        // the order's number as the controller takes it (an Int after an Activity is a request code)
        RedirectController.redirect(host as Context, ModuleName.ORDER, 70002)
        // The detail screen starts with only the number and fetches the order.
        val detail = AppTest.next(host, OrderDetailActivity::class.java)
        AppTest.waitUntil { detail.title.toString() == detail.getString(R.string.title_order, "70002") }
        // The fetch is a request to /client/orders/detail whose body contains the number.
        assertTrue(backend.requests().any { it.path() == "/client/orders/detail" && it.body().contains("70002") })
    }

    @Test
    fun theBankSlipIsGeneratedDownloadedAndOpened() {
        // Storage permissions are granted up front, so the download is not held up by a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ClientTesting.signIn("ana@example.com", "senha123")
        val (screen, list) = myOrders()
        AppTest.waitUntil { list.adapter?.itemCount == 2 }
        // Row 0, order 70002, has a visible print_invoice button.
        val print = row(list, 0).findViewById<View>(R.id.print_invoice)
        assertEquals(View.VISIBLE, print.visibility)
        print.performClick()

        var opened: Intent? = null
        // Polls until the screen has started an activity, keeping the intent in opened for the
        // assertions below.
        AppTest.waitUntil { opened = shadowOf(screen).nextStartedActivity; opened != null }
        // The PDF is offered through a chooser; the wrapped intent in EXTRA_INTENT carries the
        // application/pdf type.
        assertEquals(Intent.ACTION_CHOOSER, opened!!.action)
        assertEquals("application/pdf", (opened!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)
        // The slip is saved under the app's external Documents directory as storepdf/<order
        // number>.pdf.
        val pdf = File(screen.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "storepdf/70002.pdf")
        // Checks the PDF header and the slip text for this order, so an empty or wrong file fails.
        assertTrue(pdf.readText().startsWith("%PDF") && pdf.readText().contains("Boleto do pedido 70002"))
        // Proves the slip was generated through the backend, not only read from disk.
        assertTrue(backend.requests().any { it.path() == "/cart/generatebankslip" })
    }

    @Test
    fun loggedOutTheListAsksForLogin() {
        // No sign-in here: the list opened from the link must show the login placeholder.
        val (screen, _) = myOrders(fromLink = true)
        val placeholder = screen.findViewById<View>(R.id.order_list_placeholder)
        AppTest.waitUntil { placeholder.isShown }
        assertTrue(AppStart.texts(placeholder).contains(screen.getString(R.string.require_login_to_see_order_list)))
        // Clicks the placeholder's child whose text is do_login_now, which must start
        // LoginActivity.
        AppStart.click(placeholder, screen.getString(R.string.do_login_now))
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // While logged out, the list must never ask the backend for orders.
        assertTrue(backend.requests().none { it.path() == "/client/orders" })
    }

    @Test
    fun anEmptyTabTwoPagesAwayShowsOnceReached() {
        ClientTesting.signIn("ana@example.com", "senha123")
        val (screen, list) = myOrders()
        AppTest.waitUntil { list.adapter?.itemCount == 2 }
        // a presenter with three tabs reports the third empty while the first is shown
        screen.setTabs(listOf("b", "c"))
        ShadowLooper.idleMainLooper()
        // Reports tab 2 empty while tab 0 is shown; the assertion after it requires that this left
        // nothing queued on the main looper.
        screen.showEmptyList(2)
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
        val pager = screen.findViewById<ViewPager>(R.id.order_list_pager)
        // Jumps without smooth scrolling, so one idle is enough for page 2 to be made and shown.
        pager.setCurrentItem(2, false)
        ShadowLooper.idleMainLooper()
        // The page made later must still show empty_order_list, so the reported state is kept
        // until the page exists.
        assertTrue(AppStart.texts(shownPage(pager)).contains(screen.getString(R.string.empty_order_list)))
    }

    @Test
    fun withThreeTabsTheLoginRequestShowsOnThePageReturnedTo() {
        val (screen, _) = myOrders(fromLink = true)
        val pager = screen.findViewById<ViewPager>(R.id.order_list_pager)
        // a presenter with three tabs: reaching the third drops the first page, and going back makes it again
        screen.setTabs(listOf("b", "c"))
        pager.setCurrentItem(2, false)
        ShadowLooper.idleMainLooper()
        pager.setCurrentItem(0, false)
        ShadowLooper.idleMainLooper()
        // The remade page 0 must still show the login request that the logged-out list reported
        // before the jump.
        assertTrue(AppStart.texts(shownPage(pager)).contains(screen.getString(R.string.require_login_to_see_order_list)))
    }
}
