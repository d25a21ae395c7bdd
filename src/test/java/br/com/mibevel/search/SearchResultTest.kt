/*
 * Robolectric tests of the search results screen, each opening it from a link through Home and
 * driving it as a user would. They cover paging on scroll, changing the sort order, narrowing by a
 * facet, switching between grid and list, adding to the cart, the empty state and an early
 * failure. Assertions pair what the screen shows with the POST /search/criteria bodies the
 * StoreBackend recorded, read through searched(). open() returns only once the total has text, so
 * the first page has arrived before a test looks at the list.
 */
package br.com.mibevel.search

import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.FacetActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.base.search.presentation.result.SearchResultOrdinationDialog
import br.com.mibevel.product.ProductTesting
import br.com.mibevel.provider.model.Facet
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class SearchResultTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    /** The results a link opens, once their first page is shown. */
    private fun open(link: String): SearchResultActivity {
        val results = AppStart.opened(AppStart.home(link), SearchResultActivity::class.java)
        AppTest.waitUntil { total(results).isNotEmpty() }
        return results
    }

    private fun total(results: SearchResultActivity) = results.findViewById<TextView>(R.id.search_result_total).text.toString()

    /** The names of every product the list holds, in its order. */
    private fun names(results: SearchResultActivity): List<String> {
        val list = results.findViewById<RecyclerView>(R.id.search_result_list)
        val adapter = list.adapter!!
        // Binds each adapter position into a freshly created view holder instead of reading the
        // laid-out children, so products not yet on screen are named too. These holders are never
        // attached to the list.
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.adapter_grid_product_name).text.toString()
        }
    }

    /**
     * The parsed bodies of every search request, oldest first, including any made by Home's own
     * lists.
     */
    private fun searched() = backend.requests().filter { it.path() == "/search/criteria" }.map { it.json().asJsonObject }

    @Test
    fun aCategoryLinkShowsItsProductsAndTheNextPageOnScroll() {
        // Appends twenty copies of product 1006 to the backend's catalogue, with ids 2001 to 2020
        // and names "Liquidificador 1" to "Liquidificador 20". The casa category then totals 23
        // products, and 20 of them arrive on the first page.
        val products = backend.doc("products").getAsJsonArray("Products")
        val blender = products.map { it.asJsonObject }.first { it["Id"].asString == "1006" }
        for (n in 1..20) products.add(blender.deepCopy().apply {
            addProperty("Id", "${2000 + n}"); addProperty("RealId", "${2000 + n}"); addProperty("Name", "Liquidificador $n")
        })
        val results = open("eletrum://category/casa")
        assertEquals("23 products", total(results))
        assertEquals(20, names(results).size)

        // Scrolling to position 19, the last of the first page, makes the list ask for the next
        // one. The log must then show offsets 0 and 20 for the casa query. The appended products
        // keep their order, so the last name is number 20.
        results.findViewById<RecyclerView>(R.id.search_result_list).scrollToPosition(19)
        AppTest.waitUntil { names(results).size == 23 }
        assertEquals(listOf(0, 20), searched().filter { it["ApiQuery"]?.asString == "casa" }.map { it["Offset"].asInt })
        assertEquals("Liquidificador 20", names(results).last())
    }

    @Test
    fun sortingAsksAgainInTheChosenOrder() {
        val results = open("eletrum://category/casa")
        assertEquals(listOf("Liquidificador Casa Forte 900 W", "Cafeteira Casa Forte Expresso", "Jogo de Panelas Casa Forte 5 peças"), names(results))

        // The sort button opens the order dialog. Tapping a row only marks it, and the select
        // button applies it.
        results.findViewById<View>(R.id.search_result_sort).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SearchResultOrdinationDialog
        ProductTesting.tapRow(dialog.findViewById(R.id.mibevel_custom_selection_dialog_list)!!, "Maior preço")
        dialog.selectButton.performClick()
        // Waits both for a search sent with OrderByPriceDESC and for the refilled list, since the
        // request can be logged before the new page is shown.
        AppTest.waitUntil { searched().last()["OrderBy"]?.asString == "OrderByPriceDESC" && names(results).first().startsWith("Cafeteira") }
        assertEquals(listOf("Cafeteira Casa Forte Expresso", "Jogo de Panelas Casa Forte 5 peças", "Liquidificador Casa Forte 900 W"), names(results))
    }

    @Test
    fun aFacetChosenInTheFiltersNarrowsTheResults() {
        val results = open("eletrum://category/eletronicos")
        assertEquals("6 products", total(results))
        // The filter button starts FacetActivity for a result, but Robolectric does not run it.
        // The test builds it from the recorded intent and later hands its result back with
        // receiveResult.
        results.findViewById<View>(R.id.search_result_filter).performClick()
        val request = shadowOf(results).nextStartedActivityForResult.intent
        val facets = Robolectric.buildActivity(FacetActivity::class.java, request).setup().get()
        val list = facets.findViewById<ExpandableListView>(R.id.facet_expandable)
        AppTest.waitUntil { list.expandableListAdapter != null }
        val groups = list.expandableListAdapter
        assertEquals(listOf("Categoria", "Marca"), (0 until groups.groupCount).map { (groups.getGroup(it) as Facet).name })

        // Group 1 is Marca, per the assertion above, and it must be expanded and idled before its
        // check boxes exist.
        list.expandGroup(1)
        ProductTesting.idle()
        AppStart.views(list).filterIsInstance<CheckBox>().first { it.text == "Lumo" }.performClick()
        facets.findViewById<View>(R.id.facet_button).performClick()
        assertTrue(facets.isFinishing)

        // Delivering the facet screen's result makes the results search again, dropping from 6 to
        // 2 products. The chosen brand then appears in search_result_filter_list.
        shadowOf(results).receiveResult(request, shadowOf(facets).resultCode, shadowOf(facets).resultIntent)
        AppTest.waitUntil { total(results) == "2 products" }
        assertEquals(listOf("Smart TV Lumo 50 polegadas 4K", "Fone de Ouvido Lumo Bluetooth"), names(results))
        assertEquals(listOf("Lumo"), AppStart.texts(results.findViewById(R.id.search_result_filter_list)))
    }

    @Test
    fun aBrandsResultsSwitchToAListAndACardAddsToTheCart() {
        // The flag is set before the screen opens, and the card's add-to-cart button tapped below
        // is expected with it.
        backend.config("hasBuyInShelf", true)
        val results = open("eletrum://brand/lumo?map=b")
        val list = results.findViewById<RecyclerView>(R.id.search_result_list)
        assertEquals(listOf("Smart TV Lumo 50 polegadas 4K", "Fone de Ouvido Lumo Bluetooth"), names(results))
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)

        // Home's own lists may still be searching: count the brand's searches alone
        fun brandSearches() = searched().count { it.toString().contains("lumo") }
        val asked = brandSearches()
        // The display toggle goes from two columns to one and keeps the same two products. It must
        // not trigger another search of the brand.
        results.findViewById<View>(R.id.search_result_display).performClick()
        assertEquals(1, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, names(results).size)
        assertEquals(asked, brandSearches())

        // Idles so the list has laid out its children, then taps the add button of the second
        // card. Confirming the quantity dialog must post exactly one cart add whose body contains
        // 10041.
        ProductTesting.idle()
        list.getChildAt(1).findViewById<View>(R.id.adapter_grid_product_add_cart).performClick()
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as ChooseQuantitySkuDialog
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        AppTest.waitUntil { !dialog.isShowing }
        assertTrue(backend.requests().single { it.path() == "/cart/product/add" }.body().contains("10041"))
    }

    @Test
    fun aSearchWithoutResultsShowsTheEmptyState() {
        // A search matching nothing shows the placeholder instead of the list and disables the
        // filter button.
        val results = open("eletrum://search/geladeira")
        assertEquals("0 products", total(results))
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.search_result_placeholder).visibility)
        assertEquals(View.GONE, results.findViewById<View>(R.id.search_result_list).visibility)
        assertFalse(results.findViewById<View>(R.id.search_result_filter).isEnabled)
    }

    @Test
    fun anErrorBeforeTheFirstPageClosesTheResults() {
        val home = AppStart.home("eletrum://search/fone")
        // The search route is made to fail before the results screen is taken from Home. The very
        // first page then errors, and the screen must finish itself.
        backend.route("POST", "/search/criteria") { StoreBackend.error(500, "InternalError", "Busca indisponível") }
        val results = AppStart.opened(home, SearchResultActivity::class.java)
        AppTest.waitUntil { results.isFinishing }
    }
}
