/*
 * Drives the shopping list screens against the StoreBackend: viewing a signed-in client's lists
 * and their products, removing a product, deleting a list, and adding a product from a search
 * result card through the quantity dialog and ChooseShoppingListDialog. setUp sets the shopping
 * list type before AppStart.loadStore(), then builds a bare Activity that serves as the origin for
 * redirects. After each UI action the test reads the backend's shopping_lists document, so the
 * screen and the data the backend keeps are checked against each other. A signed-out add must ask
 * for login and send no shopping list request.
 */
package br.com.mibevel.shoppinglist

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.base.dialog.ChooseShoppingListDialog
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.client.ClientTesting
import br.com.mibevel.product.ProductTesting.find
import br.com.mibevel.product.ProductTesting.tapRow
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class ShoppingListsTest {

    private lateinit var backend: StoreBackend
    private lateinit var host: Activity

    @Before
    fun setUp() {
        backend = AppTest.backend()
        // Set before loadStore, so the configuration the store loads already carries it.
        backend.config("shoppingListType", "Organomix")
        AppStart.loadStore()
        // A plain Activity built by Robolectric, used only as the origin that RedirectEvaluator
        // starts screens from.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The product ids of Ana's list named [name], as the stand-in keeps it. */
    private fun products(name: String): List<String> = backend.doc("shopping_lists").getAsJsonArray("ShoppingLists")
            .map { it.asJsonObject }.single { it["Name"].asString == name }.getAsJsonArray("Products").map { it.asJsonObject["ProductKey"].asString }

    /** The row [list] shows at [position], bound as the list binds it. */
    private fun row(list: RecyclerView, position: Int): View {
        // Builds and binds a fresh view holder instead of reading the RecyclerView's children, so
        // a row exists even if the list has not laid it out; each call returns a new view.
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun shoppingListsShowTheClientsListsAndTheirProducts() {
        ClientTesting.signIn("ana@example.com", "senha123")
        // Evaluating this redirect from the host is expected to start ShoppingListsActivity.
        RedirectEvaluator.evaluate(host, Redirect(12))
        val screen = AppTest.next(host, ShoppingListsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.shopping_lists_list)
        // The signed-in client starts with two lists.
        AppTest.waitUntil { list.adapter?.itemCount == 2 }
        assertEquals("Casa nova", row(list, 0).findViewById<TextView>(R.id.shopping_list_item_name).text.toString())

        // a list opens on its products
        row(list, 0).performClick()
        // The opened list's two products are inserted right after it, giving four rows: the list,
        // its products, then the other list.
        AppTest.waitUntil { list.adapter?.itemCount == 4 }
        val blender = row(list, 1)
        assertEquals("Liquidificador Casa Forte 900 W", blender.findViewById<TextView>(R.id.shopping_list_product_name).text.toString())

        // Removing a product also removes it in the backend, leaving one product id on that list.
        blender.findViewById<View>(R.id.shopping_list_product_remove).performClick()
        AppTest.waitUntil { list.adapter?.itemCount == 3 }
        assertEquals(listOf("1008"), products("Casa nova"))

        // After the removal the other list sits at row 2; its delete asks for confirmation before
        // anything is sent.
        row(list, 2).findViewById<View>(R.id.shopping_list_item_delete).performClick()
        ClientTesting.confirmDialog()
        // Two rows remain, the open list and its last product, and the backend keeps only that
        // list.
        AppTest.waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Casa nova"), backend.doc("shopping_lists").getAsJsonArray("ShoppingLists").map { it.asJsonObject["Name"].asString })
    }

    /** The "add to list" button of the first card the search for [term] from [home] shows. */
    private fun addToList(home: HomeActivity, term: String): SearchResultActivity {
        // Opens search from the Home menu; submitting the query in the toolbar's SearchView starts
        // the result screen.
        shadowOf(home).clickMenuItem(R.id.menu_item_search)
        val search = AppStart.opened(home, SearchActivity::class.java)
        val toolbar = search.findViewById<Toolbar>(R.id.toolbar)
        // The search action may not be in the toolbar menu yet, so the test waits for it before
        // using it.
        AppTest.waitUntil { toolbar.menu.findItem(R.id.action_search) != null }
        (toolbar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery(term, true)
        val screen = AppStart.opened(search, SearchResultActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.search_result_list)
        AppTest.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Presses the add-to-list button on the first result card, taken from a row bound through
        // row.
        row(list, 0).findViewById<View>(R.id.adapter_grid_product_add_list).performClick()
        return screen
    }

    @Test
    fun addToListOnAProductCardPutsItInANewList() {
        val home = AppStart.home()
        ClientTesting.signIn("ana@example.com", "senha123")
        // the speaker: its one colour, out of stock, still goes on a list
        val screen = addToList(home, "Caixa de Som")

        // the variation and quantity, then the list
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog)?.isShowing == true }
        // Confirming the variation dialog opens ChooseShoppingListDialog as a fragment tagged
        // "shoplist".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_choose_add_cart_button).performClick()
        var dialog: ChooseShoppingListDialog? = null
        // The fragment is looked up again on each poll because it appears later; the wait ends
        // once its view exists.
        AppTest.waitUntil { dialog = screen.supportFragmentManager.findFragmentByTag("shoplist") as? ChooseShoppingListDialog; dialog?.view != null }
        val view = dialog!!.requireView()
        val options = view.findViewById<RadioGroup>(R.id.choose_shopping_list_options)
        // One radio option per existing list.
        AppTest.waitUntil { options.childCount == 2 }

        view.findViewById<EditText>(R.id.choose_shopping_list_new_name).setText("Cozinha")
        // Creating a list adds a third option and checks it, so the add that follows targets the
        // new list.
        view.findViewById<View>(R.id.choose_shopping_list_create).performClick()
        AppTest.waitUntil { options.childCount == 3 }
        assertEquals("Cozinha", view.findViewById<RadioButton>(options.checkedRadioButtonId).text.toString())
        view.findViewById<View>(R.id.choose_shopping_list_add).performClick()
        // The dialog removes itself once the product has been added.
        AppTest.waitUntil { !dialog!!.isAdded }
        // The new list holds only the one product added.
        assertEquals(listOf("1005"), products("Cozinha"))
    }

    @Test
    fun addToListKeepsTheChosenSize() {
        val home = AppStart.home()
        ClientTesting.signIn("ana@example.com", "senha123")
        val screen = addToList(home, "Tênis")
        AppTest.waitUntil { (ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog)?.isShowing == true }
        val choose = ShadowDialog.getLatestDialog()
        // Picks size "40" among the size variations; the SKU saved on the list line must be that
        // size's.
        tapRow(find(choose.findViewById(R.id.dialog_choose_quantity_product_view_pager_variations), MibevelProductVariationSize::class.java).single().findViewById(R.id.widget_product_variation_view), "40")
        choose.findViewById<View>(R.id.dialog_choose_add_cart_button).performClick()
        var dialog: ChooseShoppingListDialog? = null
        AppTest.waitUntil { dialog = screen.supportFragmentManager.findFragmentByTag("shoplist") as? ChooseShoppingListDialog; dialog?.view != null }
        val options = dialog!!.requireView().findViewById<RadioGroup>(R.id.choose_shopping_list_options)
        AppTest.waitUntil { options.childCount == 2 }
        // RadioGroup.check takes a view id, not a position; the product is then expected on the
        // second stored list.
        options.check(1)
        dialog!!.requireView().findViewById<View>(R.id.choose_shopping_list_add).performClick()
        AppTest.waitUntil { !dialog!!.isAdded }
        // The second list's only line keeps the SKU of the size chosen.
        val line = backend.doc("shopping_lists").getAsJsonArray("ShoppingLists")[1].asJsonObject.getAsJsonArray("Products").single().asJsonObject
        assertEquals("10092", line["SkuId"].asString)
    }

    @Test
    fun loggedOutAddToListAsksForLogin() {
        val screen = addToList(AppStart.home(), "Liquidificador")
        // Without a session the button asks to log in; confirming starts LoginActivity, and no
        // shopping list request reaches the backend.
        ClientTesting.confirmDialog()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals(0, backend.requests().count { it.path().startsWith("/shoppinglist") })
    }
}
