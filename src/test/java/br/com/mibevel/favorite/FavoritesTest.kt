/*
 * Exercises favourites end to end under Robolectric: the favourites screen with its paged list,
 * the heart on search result cards, and the favourites card on the cart screen. The backend's
 * favorites document is both what the app loads and what the tests read back through favorites(),
 * filtered to this test device. setUp clears FavoriteManager's static state through reflection
 * before each test, because that state lives in the process and would otherwise carry one test's
 * favourites into the next. Rows are read by binding a fresh view holder for each position, so
 * positions that are off screen can be checked too.
 */
package br.com.mibevel.favorite

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.presentation.FavoriteActivity
import br.com.mibevel.favorite.presentation.FavoriteView
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // the ids a previous test left in memory, as a new process starts without them
        FavoriteManager::class.java.getDeclaredField("favorites").apply { isAccessible = true }.set(null, java.lang.ref.WeakReference<Any>(null))
        // and the flag of a download an earlier test left unfinished
        FavoriteManager::class.java.getDeclaredField("downloading").apply { isAccessible = true }.setBoolean(null, false)
        // Turned on for every test in this class before any screen opens; the buy button on a
        // favourite's row is used below.
        backend.config("hasFavorite", true)
        backend.config("hasBuyInShelf", true)
    }

    /** The ids the stand-in keeps as this phone's favourites. */
    private fun favorites(): List<String> = backend.doc("favorites").getAsJsonArray("Favorites")
            .map { it.asJsonObject }.filter { it["DeviceId"].asString == "robolectric-device" }.map { it["RealProductId"].asString }

    /** The row [list] shows at [position], bound as the list binds it. */
    private fun row(list: RecyclerView, position: Int): View {
        // The holder is created and bound directly, not taken from the laid-out list, so any
        // position can be read whether or not it is on screen; the tests click views of these rows
        // and expect the bound listeners to act.
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun name(row: View) = row.findViewById<android.widget.TextView>(R.id.favorite_product_name).text.toString()

    /** The favourites screen opened from Home with twelve favourites, its first page shown. */
    private fun twelveFavourites(): RecyclerView {
        // twelve favourites, the newest last: more than the screen's page of ten
        for (id in 1001..1012) backend.doc("favorites").getAsJsonArray("Favorites").add(JsonObject().apply {
            // Each record ties a product id from 1001 to 1012 to the device id that favorites()
            // filters on; Id runs from 1 to 12.
            addProperty("DeviceId", "robolectric-device"); addProperty("RealProductId", "$id"); addProperty("Id", id - 1000); addProperty("Platform", 2)
        })
        val home = AppStart.home()
        // the app reads the ids at start
        AppTest.waitUntil { FavoriteManager.has(home, "1012") }
        // Redirect 19 opens the favourites screen from Home.
        RedirectEvaluator.evaluate(home, Redirect(19))
        val list = AppStart.opened(home, FavoriteActivity::class.java).findViewById<RecyclerView>(R.id.favorites_list)
        // ten products and the loading row
        AppTest.waitUntil { list.adapter?.itemCount == 11 }
        return list
    }

    @Test
    fun favoritesListPageByPageRemovesOneAndAddsOneToTheCart() {
        val list = twelveFavourites()
        // The newest favourite, 1012, comes first: removing row 0 below drops 1012 from the stored
        // favourites.
        assertEquals("Notebook Nova Book 14", name(row(list, 0)))
        // reaching the loading row loads the next page
        list.scrollToPosition(10)
        // Thirteen items: the twelve products plus one further row, as the first page also had.
        AppTest.waitUntil { list.adapter?.itemCount == 13 }
        assertEquals("Smartphone Nova X 128 GB", name(row(list, 11)))

        row(list, 0).findViewById<CheckBox>(R.id.favorite_product_icon).performClick()
        // Unchecking the heart takes the product out of the list, leaving one item fewer.
        AppTest.waitUntil { list.adapter?.itemCount == 12 }
        assertFalse(favorites().contains("1012"))
        // The next newest, 1011, moves up to the top.
        assertEquals("Mochila Passo Urbana", name(row(list, 0)))

        // Searches the twelve products by name; this product's id is 1006, which the cart check
        // below expects.
        val blender = (0 until 12).first { name(row(list, it)) == "Liquidificador Casa Forte 900 W" }
        row(list, blender).findViewById<View>(R.id.favorite_product_buy).performClick()
        // Buying from the row opens the quantity dialog instead of adding at once; the dialog's
        // add button puts the product in the cart.
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_choose_add_cart_button).performClick()
        AppTest.waitUntil { CartRepository.getInstance().getCart()?.items?.any { it.id == "1006" } == true }
    }

    @Test
    fun aFavouriteAddedElsewhereReloadsTheListFromItsFirstPage() {
        val list = twelveFavourites()

        // the heart on a search card adds a thirteenth; the open list reloads its first page
        row(results("Camisa Polo"), 0).findViewById<CheckBox>(R.id.adapter_grid_product_favorite).performClick()
        AppTest.waitUntil { favorites().contains("1013") }
        // Lets the reload finish before the count is read.
        AppTest.settle()
        assertEquals(11, list.adapter?.itemCount)
    }

    @Test
    fun theCardOnTheCartScreenOpensTheFavourites() {
        backend.config("showFavoriteOnCartScreen", true)
        AppStart.loadStore()
        // A bare Activity serves as the redirect's starting context; redirect 5 opens the cart
        // screen.
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        RedirectEvaluator.evaluate(host, Redirect(5))
        val cart = AppTest.next(host, CartActivity::class.java)
        // single() fails unless the cart screen holds exactly one favourites card, which must also
        // be visible with showFavoriteOnCartScreen on.
        val card = AppStart.views(cart.window.decorView).filterIsInstance<FavoriteView>().single()
        assertTrue(card.isShown)
        card.performClick()
        assertEquals(FavoriteActivity::class.java.name, shadowOf(cart).nextStartedActivity.component?.className)
    }

    /** The search results for [term], their cards as the list binds them. */
    private fun results(term: String): RecyclerView {
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Opens search results for the term the way the app's redirects do, then waits for the
        // first results to arrive.
        RedirectController.redirect(host, ModuleName.SEARCH_RESULT, term)
        val screen = AppTest.next(host, SearchResultActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.search_result_list)
        AppTest.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    @Test
    fun theHeartOnAProductCardTogglesTheFavourite() {
        val heart = row(results("Mochila"), 0).findViewById<CheckBox>(R.id.adapter_grid_product_favorite)
        // The first Mochila result is product 1011 and is not a favourite yet; one click must
        // store exactly that id for this device.
        assertFalse(heart.isChecked)

        heart.performClick()
        AppTest.waitUntil { favorites() == listOf("1011") }
        heart.performClick()
        // A second click removes it again and leaves the heart unchecked.
        AppTest.waitUntil { favorites().isEmpty() }
        assertFalse(heart.isChecked)
    }

    @Test
    fun aFavouriteTheStoreRefusesIsUndone() {
        val heart = row(results("Mochila"), 0).findViewById<CheckBox>(R.id.adapter_grid_product_favorite)
        // the product leaves the catalogue while its card shows
        val products = backend.doc("products").getAsJsonArray("Products")
        // Removing product 1011 from the catalogue makes the backend refuse the favourite while
        // its card still shows.
        products.remove(products.first { it.asJsonObject["Id"].asString == "1011" })

        heart.performClick()
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() == "Produto não encontrado." }
        // The app unchecks the heart again and nothing is stored.
        assertFalse(heart.isChecked)
        assertTrue(favorites().isEmpty())
    }
}
