/*
 * Gates the shopping-list module on the configured list type, and also handles the
 * "addToShoppingList" action by returning itself from createObject. doIfCanAddProduct runs the
 * given action only for a logged-in client with a token. doAddProduct shows the list-picker dialog
 * with either a cart entry or the product. Badges are not supported: the count is always zero and
 * there is no observable.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import br.com.mibevel.base.R
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.base.dialog.ChooseShoppingListDialog
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.provider.enumeration.ShoppingListEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.dialog.MibevelDialog

import io.reactivex.Observable

@Keep
open class ShoppingListController : RedirectSimpleController(), ShoppingListAddProductInterface {

    override fun hasAction(action: String): Boolean {
        // Adds the add-to-list action on top of whatever the base controller already handles.
        return action == "addToShoppingList" || super.hasAction(action)
    }

    override fun createObject(action: String, data: Any?): Any? {
        // For that action the controller itself is the object, exposing its
        // ShoppingListAddProductInterface methods.
        return if (action == "addToShoppingList") this else super.createObject(action, data)
    }

    /**
     * Disabled when the configured type is None or MIBEVEL. Every other type enables the module.
     */
    override fun isEnabled(): Boolean {
            val configurationShoppingListType = StoreConfig.configurationShoppingListType
            return configurationShoppingListType != ShoppingListEnum.None && configurationShoppingListType != ShoppingListEnum.MIBEVEL
        }

    override fun redirect(context: Context, param: Any?) {
        // When the module is disabled, both redirect variants return silently without starting any
        // activity or delivering a result.
        if (!isEnabled()) {
            return
        }
        context.startActivity(createRedirectIntent(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        if (!isEnabled()) {
            return
        }
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, ShoppingListsActivity::class.java)
    }

    override fun doIfCanAddProduct(context: Context, action: () -> Unit) {
        val data = ClientUtils.get()

        // A missing client and a null or empty token both count as logged out; the warning dialog
        // then offers login instead of running the action.
        if (data == null || TextUtils.isEmpty(data.getToken())) {
            val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
            dialog.setTitle(R.string.login_required)
            dialog.setDescription(R.string.message_needs_login_add_products_shopping_list)
            dialog.setOnCancelClickListener { dialog.dismiss() }
            dialog.setOnOkClickListener {
                dialog.dismiss()
                // The action is not run on this path, so the add has to be started again after
                // login.
                RedirectController.redirect(context, ModuleName.LOGIN)
            }
            dialog.show()
        } else {
            action()
        }
    }

    override fun doAddProduct(activity: FragmentActivity, product: Any, sku: Any, quantity: Int) {
        // Non-Product arguments are ignored without feedback.
        if (product !is Product) return
        val dialog = ChooseShoppingListDialog()

        dialog.setContext(activity)

        // Mutates the caller's product so the dialog sees the chosen quantity.
        product.quantity = quantity

        // Organomix takes a cart entry built from the chosen SKU, its first image and its first
        // seller's price. Other types take the product itself.
        if (StoreConfig.configurationShoppingListType == ShoppingListEnum.Organomix) {
            val cart = ProductInCart()

            cart.productKey = product.id
            cart.name = product.productName
            // On this path sku must be a Sku, otherwise the cast throws.
            cart.skuId = (sku as Sku).id
            cart.image = sku.images.firstOrNull()?.ImageUrl
            // No image or no seller leaves the image or the price null rather than failing.
            cart.price = sku.sellers.firstOrNull()?.Price?.toString()

            dialog.setProductInCart(cart)
        } else {
            dialog.setProduct(product)
        }

        dialog.show(activity.supportFragmentManager, "shoplist")
    }

    override fun getBadgeCount(): Int {
        return 0
    }

    override fun getBadgeObservable(): Observable<*>? {
        return null
    }
}
