/*
 * Loads the logged-in client's shopping lists through ShoppingListService and shows them in one
 * RecyclerView whose rows mix lists with the products of each open list. Every request is built by
 * parameters(), which returns null without a client token; callers then show a login placeholder
 * instead of calling the service. Summaries from the last list reply sit in shoppingLists and the
 * fetched detail of each open list sits in expanded, and Adapter.update rebuilds the rows from
 * both after each change. A failed full load replaces the list with a failure placeholder, while
 * failures from opening, deleting or removing a product go to showError and leave the rows as they
 * were.
 */
package br.com.mibevel.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.GenericParameters
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.ShoppingListResult
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback
import br.com.mibevel.shoppinglistpresenter.ShoppingListService
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.bumptech.glide.Glide

/**
 * The logged-in client's shopping lists. Tapping a list shows its products below it; a product
 * can be removed from a list and a list can be deleted.
 */
class ShoppingListsActivity : MibevelBaseActivity() {

    private val service: ShoppingListService by lazy { ShoppingListService.getInstance(this) }
    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.shopping_lists_list) }
    private val placeHolder: MibevelPlaceHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.shopping_lists_placeholder) }
    /**
     * An inner class, so each update reads the current shoppingLists and expanded of this
     * activity.
     */
    private val adapter = Adapter()

    /**
     * Summaries from the latest list reply. Products are shown only from the details kept in
     * expanded.
     */
    private var shoppingLists: List<ShoppingList> = listOf()

    /**
     * Details of the lists whose products are showing, by list id.
     */
    private val expanded = LinkedHashMap<String, ShoppingList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_lists)
        setTitle(R.string.title_shopping_lists)
        setDisplayHomeAsUpEnabled(true)

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Also covers the return from the login screen.
        load()
    }

    /**
     * A null token and an empty token both count as not logged in.
     */
    private fun clientToken(): String? {
        val token = ClientUtils.get()?.getToken()
        return if (TextUtils.isEmpty(token)) null else token
    }

    /**
     * Adds the token and an optional list id to new parameters. Returns null when there is no
     * token, and each caller then shows the login state instead of sending a request.
     */
    private fun parameters(listId: String? = null): GenericParameters? {
        val token = clientToken() ?: return null
        return GenericParameters().apply {
            setClientToken(token)
            setId(listId)
        }
    }

    /**
     * Runs on every resume. Without a token it shows the login state and sends no request.
     * Otherwise it fetches all lists and closes any open ones.
     */
    private fun load() {
        val parameters = parameters()
        if (parameters == null) {
            showLoginRequired()
            return
        }

        showLoadingDialog()
        service.getClientShoppingLists(parameters, object : ShoppingListCallback.ShoppingListResultReturn {
            override fun returnSuccess(result: ShoppingListResult) {
                dismissLoadingDialog()
                // Products may have changed meanwhile, so open lists are closed.
                expanded.clear()
                // A reply without lists is shown as the empty state.
                showLists(result.shoppingLists ?: listOf())
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showFailure(error)
            }
        })
    }

    /**
     * Stores the new summaries, rebuilds the rows and switches between the list and the empty
     * placeholder. Also used by delete, whose reply carries the remaining lists.
     */
    private fun showLists(lists: List<ShoppingList>) {
        shoppingLists = lists
        // Lists that are gone no longer keep their products open.
        expanded.keys.retainAll(lists.mapNotNull { it.id }.toSet())
        adapter.update()

        if (lists.isEmpty()) {
            list.gone()
            placeHolder.setTitle(R.string.shopping_lists_empty)
            placeHolder.setSubtitle(R.string.shopping_lists_empty_subtitle)
            // Unlike the login and failure states, no button text is set here, which replaces any
            // text those states left.
            placeHolder.setButtonText(null)
            placeHolder.visible()
        } else {
            placeHolder.gone()
            list.visible()
        }
    }

    private fun showLoginRequired() {
        list.gone()
        placeHolder.setTitle(R.string.login_required)
        placeHolder.setSubtitle(R.string.shopping_lists_login_subtitle)
        placeHolder.setButtonText(R.string.shopping_lists_login)
        placeHolder.setButtonOnClickListener { RedirectController.redirect(this, ModuleName.LOGIN) }
        placeHolder.visible()
    }

    private fun showFailure(error: MibevelError) {
        list.gone()
        placeHolder.setTitle(R.string.shopping_lists_error)
        placeHolder.setSubtitle(error.message)
        placeHolder.setButtonText(R.string.try_again)
        // Retry goes through load again, so a token lost in the meantime leads to the login state.
        placeHolder.setButtonOnClickListener { load() }
        placeHolder.visible()
    }

    /**
     * Opens or closes one list. Closing drops its detail and rebuilds the rows with no request.
     * Opening fetches the list detail and stores it under the id, so its products appear under it
     * and its count shows. A list without an id does nothing.
     */
    private fun toggle(shoppingList: ShoppingList) {
        val id = shoppingList.id ?: return
        if (expanded.remove(id) != null) {
            adapter.update()
            return
        }

        // showLoginRequired returns Unit, so this also ends the function when there is no token.
        val parameters = parameters(id) ?: return showLoginRequired()
        showLoadingDialog()
        service.getClientShoppingListDetail(parameters, object : ShoppingListCallback.ShoppingListReturn {
            override fun returnSuccess(result: ShoppingList) {
                dismissLoadingDialog()
                expanded[id] = result
                adapter.update()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Only the OK button calls delete. A list without a name gets an empty string in the
     * description.
     */
    private fun confirmDelete(shoppingList: ShoppingList) {
        MibevelDialog(this, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.shopping_lists_delete)
            setDescription(getString(R.string.shopping_lists_delete_description, shoppingList.name ?: ""))
            setCancelText(R.string.label_cancel)
            setOnCancelClickListener { dismiss() }
            setOnOkClickListener {
                dismiss()
                delete(shoppingList)
            }
        }.show()
    }

    private fun delete(shoppingList: ShoppingList) {
        // A list without an id ends here with nothing shown. A missing token shows the login
        // state.
        val parameters = parameters(shoppingList.id ?: return) ?: return showLoginRequired()
        showLoadingDialog()
        service.deleteShoppingList(parameters, object : ShoppingListCallback.ShoppingListResultReturn {
            override fun returnSuccess(result: ShoppingListResult) {
                dismissLoadingDialog()
                // The reply carries the lists that remain.
                showLists(result.shoppingLists ?: listOf())
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Stores the reply as the new detail of that list, so the rows under it and its product count
     * update. The list id comes from the ProductRow the tap came from.
     */
    private fun removeProduct(listId: String, product: ProductInCart) {
        // The apply, which adds the product, runs only when a token was found. Otherwise the elvis
        // shows the login state.
        val parameters = parameters(listId)?.apply { setProduct(product) } ?: return showLoginRequired()
        showLoadingDialog()
        service.removeProductShoppingList(parameters, object : ShoppingListCallback.ShoppingListReturn {
            override fun returnSuccess(result: ShoppingList) {
                dismissLoadingDialog()
                // The reply is the list without the product.
                expanded[listId] = result
                adapter.update()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * A flat list of rows: each shopping list, followed by its products while it is open.
     */
    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var rows: List<Any> = listOf()

        /**
         * Example: list A open with products p1 and p2, and list B closed, give rows [A, p1, p2,
         * B]. A list whose detail has null products shows like a closed one. The !! holds because
         * products is only found through a non-null id.
         */
        fun update() {
            rows = shoppingLists.flatMap { shoppingList ->
                val products = shoppingList.id?.let { expanded[it] }?.products
                if (products == null) listOf(shoppingList)
                else listOf(shoppingList) + products.map { ProductRow(shoppingList.id!!, it) }
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        /**
         * Each row holds either a ShoppingList or a ProductRow, so the row's class alone decides
         * the view type.
         */
        override fun getItemViewType(position: Int): Int = if (rows[position] is ShoppingList) TYPE_LIST else TYPE_PRODUCT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_LIST) {
                ListHolder(inflater.inflate(R.layout.item_shopping_list, parent, false))
            } else {
                ProductHolder(inflater.inflate(R.layout.item_shopping_list_product, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // The holder kind and the row kind are both checked, so a row is bound only into the
            // matching layout.
            if (holder is ListHolder && row is ShoppingList) {
                holder.name.text = row.name
                // The count shows only while the list is open, and uses the number of products in
                // its detail.
                val products = row.id?.let { expanded[it] }?.products
                if (products == null) {
                    holder.count.gone()
                } else {
                    holder.count.text = resources.getQuantityString(R.plurals.quantity_products, products.size, products.size)
                    holder.count.visible()
                }
                // Listeners are set on every bind because holders are reused for other rows.
                holder.itemView.setOnClickListener { toggle(row) }
                holder.delete.setOnClickListener { confirmDelete(row) }
            } else if (holder is ProductHolder && row is ProductRow) {
                val product = row.product
                holder.name.text = product.name
                // The price arrives as text. A null value or one that does not parse as a float
                // shows an empty price; for example "19.9" is formatted from 19.9f and "abc" gives
                // "".
                val price = product.price?.toFloatOrNull()
                holder.price.text = if (price == null) "" else PriceFormatter.format(price)
                // Glide is bound to the activity, so loads follow the activity's lifecycle.
                Glide.with(this@ShoppingListsActivity).load(product.image).fitCenter().into(holder.image)
                holder.remove.setOnClickListener { removeProduct(row.listId, product) }
            }
        }
    }

    /**
     * Pairs a product with the id of the list it is shown under, which removeProduct needs.
     */
    private class ProductRow(val listId: String, val product: ProductInCart)

    private class ListHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.shopping_list_item_name)
        val count: TextView = view.findViewById(R.id.shopping_list_item_count)
        val delete: View = view.findViewById(R.id.shopping_list_item_delete)
    }

    private class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.shopping_list_product_image)
        val name: TextView = view.findViewById(R.id.shopping_list_product_name)
        val price: TextView = view.findViewById(R.id.shopping_list_product_price)
        val remove: View = view.findViewById(R.id.shopping_list_product_remove)
    }

    companion object {
        /**
         * View types returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_LIST = 0
        private const val TYPE_PRODUCT = 1
    }
}
