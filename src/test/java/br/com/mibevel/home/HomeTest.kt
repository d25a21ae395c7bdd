/*
 * Tests the store's Home screen under Robolectric against the home document the backend serves:
 * one widget per element, laid out by Ordenation, with product lists filled from searches. Helpers
 * wait until every element is laid out, bind each card of a product list directly to read its
 * name, and find the first widget of a class among Home's direct children. Tests follow banners
 * and see-more links to the screens they start, add to the cart from a card's quantity button
 * while watching the toolbar badge, and check the failing home and a second home opened by
 * reference. The backend's recorded requests confirm what the app actually asked for.
 */
package br.com.mibevel.home

import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.base.CustomPageActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.base.widget.MibevelBannerAsymmetric
import br.com.mibevel.base.widget.MibevelBannerHorizontalCircleList
import br.com.mibevel.base.widget.MibevelBannerHorizontalList
import br.com.mibevel.base.widget.MibevelBannerList
import br.com.mibevel.base.widget.MibevelBannerPipeColon
import br.com.mibevel.base.widget.MibevelBannerRow
import br.com.mibevel.base.widget.MibevelExpandableProductList
import br.com.mibevel.base.widget.MibevelHorizontalCategoryList
import br.com.mibevel.base.widget.MibevelHorizontalProductList
import br.com.mibevel.base.widget.MibevelShortcut
import br.com.mibevel.base.widget.MibevelVerticalProductList
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppStart.started
import br.com.mibevel.testing.AppStart.views
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.drawable.BadgeDrawable
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    /**
     * Waits until Home holds one child per element of the home document, so the layout is complete
     * before any widget is looked up.
     */
    private fun homeElements(home: HomeActivity): ViewGroup {
        val linear = home.findViewById<ViewGroup>(R.id.home_linear)
        AppTest.waitUntil { linear.childCount == backend.doc("home").getAsJsonArray("Elements").size() }
        return linear
    }

    /** The card names a product list has once its search has answered (carousels lay out only a few). */
    private fun cardNames(list: ViewGroup): List<String> {
        // Only the first RecyclerView inside the widget is read; its search must have answered and
        // at least one child must be laid out.
        val recycler = views(list).filterIsInstance<RecyclerView>().first()
        AppTest.waitUntil { (recycler.adapter?.itemCount ?: 0) > 0 && recycler.childCount > 0 }
        val adapter = recycler.adapter!!
        // Every position is bound through a fresh holder, so cards a carousel has not laid out are
        // named too.
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.adapter_grid_product_name).text.toString()
        }
    }

    /**
     * Looks only at Home's direct children and returns the first of the class; for a class several
     * elements share, such as MibevelBannerRow, that is the earliest by Ordenation. first() throws
     * when none exists.
     */
    private fun <T : View> widget(linear: ViewGroup, cls: Class<T>): T =
            (0 until linear.childCount).map { linear.getChildAt(it) }.filterIsInstance(cls).first()

    /**
     * The first quantity button found among the widget's views.
     */
    private fun cardButton(list: ViewGroup) = views(list).filterIsInstance<MutableQuantityButton>().first()

    /** Taps the quantity button's [part]; it tells the cart after a second without taps. */
    private fun tap(part: View) {
        part.performClick()
        // Advancing the main looper by a full second runs the delayed cart update that follows the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Maps product ids to their names in the backend's catalogue; first() fails if an id is
     * missing.
     */
    private fun namesOf(vararg ids: String) = ids.map { id ->
        backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }.first { it["Id"].asString == id }["Name"].asString
    }

    @Test
    fun homeShowsEveryElementOfTheStoresHomeWithItsProducts() {
        val linear = homeElements(AppStart.home())

        // Maps each Home element Type to the widget class expected for it: types 1, 6 and 8 share
        // MibevelBannerRow, 7 and 9 share MibevelBannerAsymmetric, and 10 and 11 share
        // MibevelBannerPipeColon.
        val widgetOfType = mapOf(0 to MibevelBannerList::class, 1 to MibevelBannerRow::class, 2 to MibevelHorizontalProductList::class,
                3 to MibevelVerticalProductList::class, 4 to MibevelHorizontalCategoryList::class, 5 to MibevelShortcut::class,
                6 to MibevelBannerRow::class, 7 to MibevelBannerAsymmetric::class, 8 to MibevelBannerRow::class,
                9 to MibevelBannerAsymmetric::class, 10 to MibevelBannerPipeColon::class, 11 to MibevelBannerPipeColon::class,
                12 to MibevelBannerHorizontalList::class, 13 to MibevelBannerHorizontalCircleList::class, 14 to MibevelExpandableProductList::class)
        val elements = backend.doc("home").getAsJsonArray("Elements").map { it.asJsonObject }.sortedBy { it["Ordenation"].asInt }
        // The home document must use every type from 0 to 14, so each widget class is covered.
        assertEquals((0..14).toSet(), elements.map { it["Type"].asInt }.toSet())
        // The child classes in layout order must match the elements' types after sorting by
        // Ordenation, not their order in the document.
        assertEquals(elements.map { widgetOfType.getValue(it["Type"].asInt).java }, (0 until linear.childCount).map { linear.getChildAt(it).javaClass })

        // the product lists are filled by the searches their redirects name: two collections and a category
        assertEquals(namesOf("1001", "1003", "1004", "1006", "1007", "1009", "1012"), cardNames(widget(linear, MibevelHorizontalProductList::class.java)))
        assertEquals(namesOf("1002", "1004", "1006", "1010", "1011", "1001"), cardNames(widget(linear, MibevelVerticalProductList::class.java)))
        val expandable = widget(linear, MibevelExpandableProductList::class.java)
        // The expandable list shows four cards at first and six after its more link is tapped.
        assertEquals(namesOf("1001", "1002", "1003", "1004"), cardNames(expandable))
        expandable.findViewById<TextView>(R.id.expandable_product_list_more).performClick()
        AppTest.waitUntil { cardNames(expandable).size == 6 }
        // Confirms the elements came from a /storepreference/home request.
        assertTrue(backend.requests().any { it.path() == "/storepreference/home" })
    }

    /**
     * Results screens get the search criteria as a JSON string extra, which is parsed back here
     * with Gson.
     */
    private fun criteria(results: Intent) =
            Gson().fromJson(results.getStringExtra("ExtraCriteria"), SearchCriteria::class.java)

    @Test
    fun bannersAndSeeMoreGoWhereTheirRedirectSays() {
        val home = AppStart.home()
        val linear = homeElements(home)
        // Takes whatever Home started while opening, so each started() below returns the intent of
        // the click just made.
        started(home)

        // the single banner leads to custom page 1
        widget(linear, MibevelBannerRow::class.java).findViewById<View>(R.id.banner_image).performClick()
        val page = started(home)!!
        assertEquals(CustomPageActivity::class.java.name, page.component?.className)
        assertEquals(1, page.getIntExtra(CustomPageActivity.CUSTOM_ID, -1))

        // the carousel's first banner leads to a collection's results, its second to a product
        val pager = widget(linear, MibevelBannerList::class.java).findViewById<ViewPager>(R.id.banner_list_pager)
        // Children 0 and 1 of the pager are taken as the carousel's first and second banners.
        pager.getChildAt(0).findViewById<View>(R.id.banner_image).performClick()
        val results = started(home)!!
        assertEquals(SearchResultActivity::class.java.name, results.component?.className)
        assertEquals("140?map=productClusterIds", criteria(results).apiQuery)
        pager.getChildAt(1).findViewById<View>(R.id.banner_image).performClick()
        val product = started(home)!!
        assertEquals(ProductActivity::class.java.name, product.component?.className)
        // The product screen gets the product id inside a serialized SearchCriteria, not in the
        // JSON extra that the results use.
        assertEquals("1001", (product.getSerializableExtra("SearchProduct") as SearchCriteria).productId)

        // "see more" opens the list's results; a circle banner of type 11 the category tree
        widget(linear, MibevelHorizontalProductList::class.java).findViewById<View>(R.id.more_products).performClick()
        // See more reuses the collection query of the list's redirect.
        assertEquals("140?map=productClusterIds", criteria(started(home)!!).apiQuery)
        val circles = widget(linear, MibevelBannerHorizontalCircleList::class.java).findViewById<RecyclerView>(R.id.banner_horizontal_circle_list_view)
        // The fifth circle is scrolled into view and awaited, because a RecyclerView has no holder
        // for a position it has not laid out.
        circles.scrollToPosition(4)
        AppTest.waitUntil { circles.findViewHolderForAdapterPosition(4) != null }
        circles.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.banner_image).performClick()
        assertEquals(CategoryActivity::class.java.name, started(home)!!.component?.className)
    }

    @Test
    fun productCardAddsToCartAndChangesItsQuantityAndTheBadgeCounts() {
        // Both flags are turned on so that cards show the quantity button this test taps.
        backend.config("hasBuyInShelf", true)
        backend.config("shouldShowMutableQuantityButton", true)
        val home = AppStart.home()
        val offers = widget(homeElements(home), MibevelHorizontalProductList::class.java)
        // Waits for the list's cards before looking for their buttons; the names themselves are
        // not used.
        cardNames(offers)
        // Reads the count drawn on the badge layer of the cart icon in Home's toolbar, afresh on
        // each call.
        val badge = { ((home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.open_cart).icon as LayerDrawable).findDrawableByLayerId(R.id.ic_badge) as BadgeDrawable).count }
        assertEquals(0, badge())

        tap(cardButton(offers))
        AppTest.waitUntil { CartManager.getQuantity() == 1 }
        // The first tap sends exactly one add request.
        assertEquals(1, backend.requests().count { it.path() == "/cart/product/add" })
        assertEquals(1, badge())

        // The button shows the quantity only after the cart has answered, so its right part is
        // tapped after that.
        AppTest.waitUntil { cardButton(offers).getQuantity() == 1 }
        tap(cardButton(offers).findViewById(R.id.mutable_quantity_button_right))
        AppTest.waitUntil { CartManager.getQuantity() == 2 }
        // The second unit is sent as an update to quantity 2, not as a second add.
        assertTrue(backend.requests().last { it.path().startsWith("/cart/product/") }.let { it.path() == "/cart/product/update" && it.body().contains("\"Quantity\": 2") })
        assertEquals(2, badge())
        // The cart total is two units at 1899.90 each, within one cent.
        assertEquals(2 * 1899.9f, CartManager.getTotal(), 0.01f)
    }

    @Test
    fun aClosedHomesCartIconNoLongerFollowsTheCart() {
        // Home is built from the intent the launch starts; the cart icon is kept before the screen
        // is destroyed.
        val screen = Robolectric.buildActivity(HomeActivity::class.java, started(AppStart.launch())).setup()
        AppTest.settle()
        val icon = screen.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.open_cart).icon as LayerDrawable
        screen.pause().stop().destroy()
        // Adds an item through CartManager directly, with no screen involved; an error callback
        // fails the test.
        CartManager.addProductItems(listOf(CartItem().apply { id = "1004"; skuId = "10041"; sellerId = "1"; quantity = 1 }),
                ServiceObserver.create<Cart>({}, { error("add: ${it.message}") }))
        AppTest.waitUntil { CartManager.getQuantity() == 1 }
        // The destroyed Home's badge stays at 0 although the cart now holds one item, so that icon
        // no longer follows cart changes.
        assertEquals(0, (icon.findDrawableByLayerId(R.id.ic_badge) as BadgeDrawable).count)
    }

    @Test
    fun moreThanTheStockShowsTheBackendsMessageAndKeepsTheCart() {
        backend.config("hasBuyInShelf", true)
        backend.config("shouldShowMutableQuantityButton", true)
        val phone = backend.doc("products").getAsJsonArray("Products")[0].asJsonObject
        // Limits the stock of the first product's first SKU at its first seller to one unit.
        phone.getAsJsonArray("Skus")[0].asJsonObject.getAsJsonArray("Sellers")[0].asJsonObject.addProperty("Quantity", 1)
        val home = AppStart.home()
        val offers = widget(homeElements(home), MibevelHorizontalProductList::class.java)
        cardNames(offers)
        tap(cardButton(offers))
        AppTest.waitUntil { CartManager.getQuantity() == 1 }

        AppTest.waitUntil { cardButton(offers).getQuantity() == 1 }
        tap(cardButton(offers).findViewById(R.id.mutable_quantity_button_right))
        // Asking for a second unit brings the backend's stock message as a toast.
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "Only 1 available" }
        // the card reads the cart again: still one
        AppTest.waitUntil { cardButton(offers).getQuantity() == 1 }
        // The cart itself still holds one unit.
        assertEquals(1, CartManager.getQuantity())
    }

    @Test
    fun homeTheBackendCannotServeShowsItsError() {
        // Every home request answers 503 with this message.
        backend.route("GET", "/storepreference/home") { StoreBackend.error(503, "Unavailable", "The store is closed for maintenance") }
        val home = AppStart.home()
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "The store is closed for maintenance" }
        // No element is laid out when the home request fails.
        assertEquals(0, home.findViewById<ViewGroup>(R.id.home_linear).childCount)
    }

    @Test
    fun aHomeRedirectWithAReferenceOpensThatHome() {
        // A second home document with a single element of type 5, which Home lays out as a
        // MibevelShortcut showing the element's text.
        val other = JsonObject().apply {
            add("Elements", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("Ordenation", 1); addProperty("Type", 5)
                    add("Element", JsonObject().apply { addProperty("Text", "Black Friday") })
                })
            })
        }
        // Stored under home-7; the assertions below show it is served for the home request with
        // id=7.
        backend.put("home-7", other)
        val home = AppStart.home()
        homeElements(home)
        started(home)
        // Redirect Type 46 with ReferenceId 7 opens a new HomeActivity for that home.
        val redirect = Gson().fromJson("{\"Type\": 46, \"ReferenceId\": \"7\"}", Redirect::class.java)
        RedirectEvaluator.evaluate(home, redirect)
        val second = AppTest.next(home, HomeActivity::class.java)
        val linear = second.findViewById<ViewGroup>(R.id.home_linear)
        // The new Home lays out just its one element.
        AppTest.waitUntil { linear.childCount == 1 }
        assertTrue(views(linear).any { it is TextView && it.text == "Black Friday" })
        // The second home was requested with the query id=7.
        assertTrue(backend.requests().any { it.path() == "/storepreference/home" && it.query() == "id=7" })
    }
}
