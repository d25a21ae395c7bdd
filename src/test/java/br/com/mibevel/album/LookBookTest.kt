/*
 * Exercises the lookbook cover and album screens against the backend that AppTest.backend()
 * prepares for each test. Tests edit its documents before opening a screen and read its recorded
 * requests afterwards. covers() and album() are the two shared steps, from home to the covers and
 * from a cover slot to one album. The tests check which covers show, that photos load page by
 * page, that a product linked from a photo reaches the cart with the chosen SKU, and that a
 * disabled album closes.
 */
package br.com.mibevel.album

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.album.lookbook.presentation.cover.LookBookCoverActivity
import br.com.mibevel.album.lookbook.presentation.detail.LookBookDetailActivity
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailFragmentAdapter
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class LookBookTest {

    /**
     * Replaced in setUp before each test. Tests change its JSON documents in place to shape what
     * the app receives.
     */
    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    /** The lookbook as its menu item opens it, once its covers are shown. */
    private fun covers(): LookBookCoverActivity {
        val home = AppStart.home()
        // Evaluating this redirect from home must open LookBookCoverActivity. The wait on the
        // first cover slot lets the covers load before any test reads them.
        RedirectEvaluator.evaluate(home, Redirect(44))
        return AppStart.opened(home, LookBookCoverActivity::class.java).also { covers ->
            AppTest.waitUntil { covers.findViewById<View>(R.id.look_book_cover_0).isShown }
        }
    }

    private fun album(covers: LookBookCoverActivity, slot: Int): LookBookDetailActivity {
        // slot is a cover view id such as R.id.look_book_cover_0. Clicking it must start
        // LookBookDetailActivity, which AppStart.opened returns.
        covers.findViewById<View>(slot).performClick()
        return AppStart.opened(covers, LookBookDetailActivity::class.java)
    }

    @Test
    fun lookbookShowsTheEnabledCoversAndAnAlbumsPhotosPageByPage() {
        val covers = covers()
        assertEquals(listOf("Verão"), AppStart.texts(covers.findViewById(R.id.look_book_cover_0)))
        assertEquals(listOf("Inverno"), AppStart.texts(covers.findViewById(R.id.look_book_cover_1)))
        // Only two covers are filled, so the third slot is gone rather than shown empty.
        assertEquals(View.GONE, covers.findViewById<View>(R.id.look_book_cover_2).visibility)
        // The covers come from the first page (page=0) of the albums of type 1.
        assertTrue(backend.requests().any { it.path() == "/eventalbums" && it.query() == "type=1&page=0" })

        val album = album(covers, R.id.look_book_cover_0)
        val pager = album.findViewById<ViewPager>(R.id.album_base_detail_pager)
        val page = album.findViewById<TextView>(R.id.album_base_detail_page)
        // The first page gives the pager 5 photos. Moving right to photo 2 makes the app fetch
        // page=1, which adds 2 more photos for a total of 7.
        AppTest.waitUntil { pager.adapter?.count == 5 }
        assertEquals("Verão", album.title)
        assertEquals("1", page.text.toString())

        album.findViewById<View>(R.id.album_base_detail_right_button).performClick()
        AppTest.waitUntil { pager.adapter?.count == 7 }
        assertEquals("2", page.text.toString())
        // Each album page must be requested once and in order. A repeated or missing page query
        // would break this list equality.
        assertEquals(listOf("page=0", "page=1"), backend.requests().filter { it.path() == "/eventalbum/1" }.map { it.query() })
    }

    @Test
    fun theCoversAreTheFirstOfManyAlbums() {
        val albums = backend.doc("albums").getAsJsonArray("Albums")
        // Ten copies of the first album are appended with new ids, names and higher Ordenation
        // values. Slot 0 must still show the original album.
        repeat(10) { albums.add(albums[0].asJsonObject.deepCopy().apply { addProperty("Id", 10 + it); addProperty("Name", "Álbum $it"); addProperty("Ordenation", 10 + it) }) }
        assertEquals(listOf("Verão"), AppStart.texts(covers().findViewById(R.id.look_book_cover_0)))
    }

    @Test
    fun aProductLinkedFromAPhotoIsOfferedAndAddedToTheCart() {
        val album = album(covers(), R.id.look_book_cover_1)
        val pager = album.findViewById<ViewPager>(R.id.album_base_detail_pager)
        AppTest.waitUntil { pager.adapter?.count == 2 }
        // The test relies on getItem(0) being the fragment the pager shows. It waits until that
        // fragment's view exists before looking inside it.
        val photo = (pager.adapter as AlbumBaseDetailFragmentAdapter).getItem(0)
        AppTest.waitUntil { photo.view != null }
        val web = photo.requireView().findViewById<WebView>(R.id.in_app_browser_web_view)
        val link = "app://product?id={1013}"
        // The photo's HTML is loaded as data and must carry the product link. Passing that link to
        // the WebViewClient below acts like a tap on it.
        assertTrue(shadowOf(web).lastLoadData.data.contains(link))

        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as ChooseQuantitySkuDialog
        // By the time the dialog shows, the product with id 1013 must have been fetched.
        assertTrue(backend.requests().any { it.path() == "/api/product/1013" })

        // the colour and size the user taps, then "add"
        find(dialog.window!!.decorView, MibevelProductVariationColor::class.java)!!.changeOption("Azul")
        // The variation widgets are located by type through find, not by id.
        find(dialog.window!!.decorView, MibevelProductVariationSize::class.java)!!.changeOption("M")
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        AppTest.waitUntil { !dialog.isShowing }
        val add = backend.requests().single { it.path() == "/cart/product/add" }
        // The expected SKU is the single one of product 1013 whose Variations JSON equals this
        // string exactly. Key order and spacing must therefore match the document, and single()
        // fails on zero or several matches.
        val sku = backend.doc("products").getAsJsonArray("Products").map { it.asJsonObject }.single { it["Id"].asString == "1013" }
                .getAsJsonArray("Skus").map { it.asJsonObject }
                .single { it["Variations"].toString() == """{"Cor":["Azul"],"Tamanho":["M"]}""" }["Id"].asString
        // There must be exactly one add-to-cart request, and its body must contain that SKU id.
        assertTrue(add.body().contains(sku))
    }

    /**
     * Searches depth-first, the view before its children and the children in order. It returns the
     * first view of cls, or null when nothing matches or a non-matching view has no children.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? =
            if (cls.isInstance(view)) cls.cast(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), cls) } }

    @Test
    fun anAlbumThatCanNoLongerBeOpenedClosesItsScreen() {
        val covers = covers()
        // The album is disabled after the covers are shown, so its cover still opens the detail
        // screen, which must then finish by itself.
        backend.doc("albums").getAsJsonArray("Albums")[0].asJsonObject.addProperty("Enable", false)
        val album = album(covers, R.id.look_book_cover_0)
        AppTest.waitUntil { album.isFinishing }
    }
}
