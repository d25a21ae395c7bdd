/*
 * Loads the client's lists when the view is created, shows them as radio buttons, and lets the
 * user create a list or add the product to the checked one. The host passes the item through
 * setProduct or setProductInCart before showing. Every service call needs the client token from
 * parameters(), which closes the dialog when there is none. Each callback returns early once the
 * fragment is no longer added, so no view is touched after the dialog leaves the screen.
 */
package br.com.mibevel.base.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.GenericParameters
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.ShoppingListResult
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback
import br.com.mibevel.shoppinglistpresenter.ShoppingListService
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

/**
 * Adds a product to one of the client's shopping lists, or to a new list created here. The
 * caller checks the login first (ShoppingListController.doIfCanAddProduct).
 */
class ChooseShoppingListDialog : DialogFragment() {

    /**
     * Optional: when it is unset, service() and showMessage fall back to the fragment's own
     * activity.
     */
    private var hostActivity: Activity? = null
    private var product: Product? = null
    /**
     * When set, it is sent as is and takes precedence over product.
     */
    private var productInCart: ProductInCart? = null

    /**
     * A radio button's id is its index in this list, so the order must stay as shown.
     */
    private var shoppingLists: MutableList<ShoppingList> = mutableListOf()

    private lateinit var options: RadioGroup
    private lateinit var loading: ProgressBar
    private lateinit var newName: EditText
    private lateinit var addButton: View

    fun setContext(activity: Activity) {
        hostActivity = activity
    }

    fun setProduct(product: Product) {
        this.product = product
    }

    fun setProductInCart(productInCart: ProductInCart) {
        this.productInCart = productInCart
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_choose_shopping_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setTitle(R.string.grid_product_add_list)

        options = view.findViewById(R.id.choose_shopping_list_options)
        loading = view.findViewById(R.id.choose_shopping_list_loading)
        newName = view.findViewById(R.id.choose_shopping_list_new_name)
        addButton = view.findViewById(R.id.choose_shopping_list_add)

        // The add button follows the selection and is enabled once any list is checked.
        options.setOnCheckedChangeListener { _, checkedId -> addButton.isEnabled = checkedId != RadioGroup.NO_ID }
        addButton.isEnabled = false

        view.findViewById<View>(R.id.choose_shopping_list_create).setOnClickListener { createList() }
        view.findViewById<View>(R.id.choose_shopping_list_cancel).setOnClickListener { dismiss() }
        addButton.setOnClickListener { addProduct() }

        loadLists()
    }

    private fun service() = ShoppingListService.getInstance(hostActivity ?: requireActivity())

    private fun parameters(): GenericParameters? {
        val token = ClientUtils.get()?.getToken()
        // A missing or empty token closes the dialog, and every caller treats the null return as a
        // stop.
        if (TextUtils.isEmpty(token)) {
            dismissAllowingStateLoss()
            return null
        }
        return GenericParameters().apply { setClientToken(token) }
    }

    private fun loadLists() {
        val parameters = parameters() ?: return
        setLoading(true)
        service().getClientShoppingLists(parameters, object : ShoppingListCallback.ShoppingListResultReturn {
            override fun returnSuccess(result: ShoppingListResult) {
                if (!isAdded) return
                setLoading(false)
                // A null list from the service becomes an empty one, which gives no buttons.
                shoppingLists = (result.shoppingLists ?: listOf()).toMutableList()
                showLists()
            }

            override fun returnError(error: MibevelError) {
                if (!isAdded) return
                setLoading(false)
                showMessage(error.message)
            }
        })
    }

    private fun showLists(selected: Int = RadioGroup.NO_ID) {
        // The check is cleared before the buttons are removed, so the old checked id does not
        // carry over to the rebuilt buttons.
        options.clearCheck()
        options.removeAllViews()
        shoppingLists.forEachIndexed { index, shoppingList ->
            options.addView(RadioButton(requireContext()).apply {
                // The button id is the list's position in shoppingLists.
                id = index
                text = shoppingList.name
            })
        }
        // check() fires the change listener, which enables the add button for the chosen list.
        if (selected != RadioGroup.NO_ID) options.check(selected)
    }

    private fun createList() {
        val name = newName.text.toString().trim()
        // After trim, a name of only spaces counts as empty and shows the field error.
        if (name.isEmpty()) {
            newName.error = getString(R.string.choose_shopping_list_name_required)
            return
        }
        val parameters = parameters()?.apply { setName(name) } ?: return
        setLoading(true)
        service().createShoppingList(parameters, object : ShoppingListCallback.ShoppingListReturn {
            override fun returnSuccess(result: ShoppingList) {
                if (!isAdded) return
                setLoading(false)
                newName.setText("")
                // The new list comes already chosen.
                shoppingLists.add(result)
                showLists(shoppingLists.size - 1)
            }

            override fun returnError(error: MibevelError) {
                if (!isAdded) return
                setLoading(false)
                showMessage(error.message)
            }
        })
    }

    private fun addProduct() {
        // NO_ID is -1, so with nothing checked getOrNull(-1) gives null and nothing is sent.
        val shoppingList = shoppingLists.getOrNull(options.checkedRadioButtonId) ?: return
        // With neither productInCart nor product set, the method returns without a request.
        val item = productInCart ?: product?.let { toProductInCart(it) } ?: return
        val parameters = parameters()?.apply {
            setId(shoppingList.id)
            setProduct(item)
            // Only a whole product carries the quantity chosen on the product card.
            product?.let { setQuantity(it.quantity) }
        } ?: return

        setLoading(true)
        service().addProductShoppingList(parameters, object : ShoppingListCallback.ShoppingListsReturn {
            // The loading state is left on because the dialog closes right after the message.
            override fun returnSuccess(result: List<ShoppingList>) {
                if (!isAdded) return
                // A list without a name puts an empty string into the message.
                showMessage(getString(R.string.choose_shopping_list_added, shoppingList.name ?: ""))
                dismissAllowingStateLoss()
            }

            override fun returnError(error: MibevelError) {
                if (!isAdded) return
                setLoading(false)
                showMessage(error.message)
            }
        })
    }

    /**
     * Only the first SKU is taken, and a product without SKUs gets a null skuId.
     */
    private fun toProductInCart(product: Product) = ProductInCart().apply {
        productKey = product.id
        name = product.productName
        skuId = product.skus?.firstOrNull()?.id
    }

    private fun setLoading(isLoading: Boolean) {
        if (isLoading) loading.visible() else loading.gone()
        // Enabled only while no request is running and a list is checked, so a second add cannot
        // start while one is pending.
        addButton.isEnabled = !isLoading && options.checkedRadioButtonId != RadioGroup.NO_ID
    }

    private fun showMessage(message: String?) {
        val context = hostActivity ?: activity ?: return
        // A null or empty error message is replaced by the generic unexpected-error text.
        Toast.makeText(context, if (message.isNullOrEmpty()) context.getString(R.string.error_message_unexpected) else message, Toast.LENGTH_SHORT).show()
    }
}
