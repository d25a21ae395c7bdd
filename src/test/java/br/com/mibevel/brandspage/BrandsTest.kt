/*
 * Checks the brand list, a brand's page, brand search and featured brands against the backend from
 * setUp. Tests edit that backend to vary the data or make it fail. rows() is the shared wait that
 * every list read goes through. Screens are reached by deep link or by a redirect from home, and
 * the recorded requests confirm the query each screen sent.
 */
package br.com.mibevel.brandspage

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class BrandsTest {

    /**
     * Replaced in setUp before each test. Tests edit its brands data or override its routes.
     */
    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    private fun rows(list: RecyclerView): List<String> {
        // All three conditions are needed, because an adapter can hold items before any row is
        // laid out. Texts read that early would be empty.
        AppTest.waitUntil { list.isShown && (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return AppStart.texts(list)
    }

    @Test
    fun brandListLinkListsActiveBrandsAtoZUnderInitialsAndOpensABrandWithItsProducts() {
        val list = AppStart.opened(AppStart.home("eletrum://brandlist"), BrandListActivity::class.java)
        val rows = rows(list.findViewById(R.id.rv_brand_list))

        // Each initial is a header row before its brands. Árvore Viva sorts under A with its base
        // letter, and the name starting with a digit falls under # at the end.
        assertEquals(listOf("A", "Árvore Viva", "B", "Bosque", "C", "Casa Forte", "L", "Lumo", "N", "Nova",
                "P", "Passo", "T", "Trama", "#", "7 Mares"), rows)
        // The full list asks with onlySpotlights=false, while the featured screen below asks with
        // true.
        assertTrue(backend.requests().any { it.path() == "/Search/BrandList" && it.query() == "onlySpotlights=false" })

        AppStart.click(list.findViewById(R.id.rv_brand_list), "Casa Forte")
        val page = AppStart.opened(list, BrandPageActivity::class.java)
        val carousel = page.findViewById<RecyclerView>(R.id.rv_carousel)
        AppTest.waitUntil { (carousel.adapter?.itemCount ?: 0) > 0 }

        assertEquals("Casa Forte", page.title)
        assertEquals("Utilidades e eletroportáteis para a casa.", page.findViewById<android.widget.TextView>(R.id.tv_description).text.toString())
        assertEquals(3, carousel.adapter!!.itemCount)
        // The brand's products are searched by its name, URL-encoded (the space becomes %20), with
        // map=b.
        assertTrue(backend.requests().any { it.path() == "/api/catalog_system/pub/products/search/Casa%20Forte" && it.query() == "map=b" })
    }

    @Test
    fun aBrandWithAOneCharacterNameOpensLikeAnyOther() {
        (backend.data("brands") as JsonArray).first { it.asJsonObject["Name"].asString == "7 Mares" }.asJsonObject.addProperty("Name", "7")
        val list = AppStart.opened(AppStart.home("eletrum://brandlist"), BrandListActivity::class.java)
        assertEquals(listOf("#", "7"), rows(list.findViewById(R.id.rv_brand_list)).takeLast(2))

        assertTrue(AppStart.click(list.findViewById(R.id.rv_brand_list), "7"))
        AppStart.opened(list, BrandPageActivity::class.java)
    }

    @Test
    fun searchingShowsTheMatchingBrandsWithoutHeadersAndClosingItBringsAllBack() {
        val home = AppStart.home()
        // This redirect from home must open BrandListActivity.
        RedirectEvaluator.evaluate(home, Redirect(61))
        val list = AppStart.opened(home, BrandListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_brand_list)
        rows(rv)
        val search = list.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)

        search.expandActionView()
        (search.actionView as SearchView).setQuery("ma", false)
        AppTest.waitUntil { AppStart.texts(rv) == listOf("Trama", "7 Mares") }
        search.collapseActionView()
        // Closing the search brings back all 16 rows, which are 8 headers and 8 brands.
        AppTest.waitUntil { AppStart.texts(rv).size == 16 }
    }

    @Test
    fun featuredBrandsShowOnlyTheActiveSpotlightedBrands() {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, Redirect(60))
        val spotlight = AppStart.opened(home, BrandSpotlightActivity::class.java)

        // Only the three spotlight brands are listed, in name order.
        assertEquals(listOf("Casa Forte", "Nova", "Trama"), rows(spotlight.findViewById(R.id.rv_brand_spotlight)))
        assertTrue(backend.requests().any { it.path() == "/Search/BrandList" && it.query() == "onlySpotlights=true" })
    }

    @Test
    fun noSpotlightedBrandShowsTheEmptyStateWithoutRetry() {
        val brands = backend.data("brands") as JsonArray
        // Clearing IsSpotlight on every brand leaves the featured screen nothing to show.
        brands.forEach { it.asJsonObject.addProperty("IsSpotlight", false) }
        val home = AppStart.home("eletrum://featuredbrands")
        val spotlight = AppStart.opened(home, BrandSpotlightActivity::class.java)
        val placeholder = spotlight.findViewById<View>(R.id.brand_spotlight_placeholder)
        AppTest.waitUntil { placeholder.isShown }

        // Here the placeholder holds only the empty message, with no retry text unlike the failed
        // list below.
        assertEquals(listOf(spotlight.getString(R.string.brand_spotlight_empty)), AppStart.texts(placeholder))
    }

    @Test
    fun aFailedListOffersRetryThatLoadsItOnceTheBackendAnswers() {
        // Every brand list request answers 500 until backend.reset() below, after which the list
        // loads.
        backend.route("GET", "/Search/BrandList") { StoreBackend.error(500, "ServerError", "down") }
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, Redirect(61))
        val list = AppStart.opened(home, BrandListActivity::class.java)
        val placeholder = list.findViewById<View>(R.id.brand_list_placeholder)
        AppTest.waitUntil { placeholder.isShown }
        assertTrue(AppStart.texts(placeholder).containsAll(listOf(list.getString(R.string.brand_list_error), list.getString(R.string.try_again))))

        backend.reset()
        // Retry is found by its label inside the placeholder, and it must request the list again.
        AppStart.click(placeholder, list.getString(R.string.try_again))
        assertTrue(rows(list.findViewById(R.id.rv_brand_list)).contains("Nova"))
    }
}
