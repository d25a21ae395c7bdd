/*
 * Robolectric tests of the category tree screen, reached from a link, from the last entry of
 * Home's category carousel and from a redirect, then drilled into level by level and on to a
 * category's search results. Each test gets a fresh StoreBackend in setUp. The tests check what
 * the screens show and how many times /storepreference/categorytree was requested, so they also
 * check that a loaded tree is reused.
 */
package br.com.mibevel.search

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    /**
     * Reads the names of the rows the RecyclerView has laid out, after waiting for at least one
     * row to appear. Rows the list has not laid out are not counted.
     */
    private fun rows(screen: CategoryActivity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.category_view)
        AppTest.waitUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.category_item_name).text.toString() }
    }

    @Test
    fun categoryLinkListsTheTreeDrillsInAndOpensACategorysProducts() {
        val tree = AppStart.opened(AppStart.home("eletrum://category"), CategoryActivity::class.java)
        assertEquals(listOf("Eletrônicos", "Casa", "Moda", "Vestuário"), rows(tree))

        // Tapping a top-level entry opens another CategoryActivity titled with that entry and
        // listing its children. Tapping a child with no further level opens that category's
        // products.
        AppStart.click(tree.findViewById(R.id.category_view), "Eletrônicos")
        val sub = AppStart.opened(tree, CategoryActivity::class.java)
        assertEquals("Eletrônicos", sub.title)
        assertEquals(listOf("Celulares", "TVs", "Áudio", "Informática"), rows(sub))

        AppStart.click(sub.findViewById(R.id.category_view), "Celulares")
        val results = AppStart.opened(sub, SearchResultActivity::class.java)
        val total = results.findViewById<TextView>(R.id.search_result_total)
        AppTest.waitUntil { total.text.isNotEmpty() }
        assertEquals("Celulares", results.title)
        assertEquals("2 products", total.text.toString())
        // There is one tree request across all three screens. The sub-level is built from the tree
        // already loaded and is not fetched again.
        assertEquals(1, backend.requests().count { it.path() == "/storepreference/categorytree" })
    }

    @Test
    fun theLastEntryOfHomesCategoryCarouselListsTheTree() {
        val home = AppStart.home()
        AppTest.waitUntil { home.findViewById<RecyclerView>(R.id.horizontal_category_list_view)?.adapter != null }
        val carousel = home.findViewById<RecyclerView>(R.id.horizontal_category_list_view)
        // The extra entry sits at the adapter's last position. The test scrolls to it and waits
        // until its view holder exists before reading its text.
        val more = carousel.adapter!!.itemCount - 1
        carousel.scrollToPosition(more)
        AppTest.waitUntil { carousel.findViewHolderForAdapterPosition(more) != null }
        assertEquals(home.getString(R.string.text_more_categories), AppStart.texts(carousel.findViewHolderForAdapterPosition(more)!!.itemView).last())
        carousel.findViewHolderForAdapterPosition(more)!!.itemView.performClick()
        assertEquals(listOf("Eletrônicos", "Casa", "Moda", "Vestuário"), rows(AppStart.opened(home, CategoryActivity::class.java)))
    }

    @Test
    fun aFailedTreeIsToldToTheUserAndALoadedOneIsNotAskedForAgain() {
        val home = AppStart.home()
        // The tree route now answers 503, and the toast must carry the message from the error
        // body.
        backend.route("GET", "/storepreference/categorytree") { StoreBackend.error(503, "Unavailable", "Categorias indisponíveis") }
        RedirectEvaluator.evaluate(home, Redirect(11))
        AppStart.opened(home, CategoryActivity::class.java)
        AppTest.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Categorias indisponíveis", ShadowToast.getTextOfLatestToast())

        // After the reset, the two openings must leave exactly one tree request in the log. A
        // successful load is kept, and the second opening does not ask again.
        backend.reset()
        repeat(2) {
            RedirectEvaluator.evaluate(home, Redirect(11))
            assertEquals(listOf("Eletrônicos", "Casa", "Moda", "Vestuário"), rows(AppStart.opened(home, CategoryActivity::class.java)))
        }
        assertEquals(1, backend.requests().count { it.path() == "/storepreference/categorytree" })
    }
}
