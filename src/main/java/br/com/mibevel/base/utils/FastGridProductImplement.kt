/*
 * Handles the product-grid actions of a screen: adding a product to the cart, changing its cart
 * quantity, adding it to a shopping list and opening its page. Both cart actions first check for a
 * default white-label seller and, if one is set, show a dialog leading to seller selection instead
 * of going on. Quantity changes also check whether login is needed before that. Cart edits go
 * through the injected helper, whose ServiceObserver results are forwarded to optional callbacks,
 * and tracking events go to ExternalApis before the cart call. Quantity and total lookups read the
 * current cart from CartManager.
 */
package br.com.mibevel.base.utils

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import br.com.mibevel.base.LoginDemandDialog
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.dialog.MibevelDialog

open class FastGridProductImplement(
        val activity: Activity,
        val helper: CartProductActivityHelper,
        val openProductHelper: OpenProductHelper
) : GridProductListener {
  override fun clickAddCart(product: Product?) {
    product ?: return

    if (ClientUtils.hasDefaultSellerWhiteLabel()) {
      dialogSellerWhiteLabel()
      return
    }

    // If this configured key is non-empty and appears among the product's specifications, the
    // product page opens instead of the quantity dialog.
    var key = StoreConfig.getString(ConfigurationEnum.enableProductRelatedSearch)

    if(!key.isNullOrEmpty() && product.specifications?.containsKey(key) == true){
      openProductHelper.open(product)
      return
    }
    val dialog = ChooseQuantitySkuDialog.create(activity, null, product)
    dialog.listener = (object : ChooseQuantitySkuDialog.Listener {
      override fun onSelected(product: Product, sku: Sku, quantity: Int) {
        // The dialog is dismissed only on success; on error it stays open so the user can retry.
        helper.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
          override fun onSuccess(result: Cart) {
            dialog.dismiss()
          }

          override fun onError(error: MibevelError) {
            // Errors are ignored here
          }
        })
      }
    })
    dialog.show()
  }

  override fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, origin: String?) {
    // An origin of "productActivity" selects the detail-screen label; any other origin, including
    // null, selects the cell label.
    val action = if (origin == "productActivity")
      activity.getString(R.string.action_product_detail_zero_delete)
    else
      activity.getString(R.string.action_product_cell_zero_delete)

    // check login necessity
    if (ClientUtils.verifyNecessityLogin()) {
      val _dialog = LoginDemandDialog.newInstance(activity)
      _dialog.show()
      return
    }

    if (ClientUtils.hasDefaultSellerWhiteLabel()) {
      dialogSellerWhiteLabel()
      return
    }

    // This null check runs after the login and seller checks, so those dialogs can still appear
    // for a null product.
    product ?: return
    val cart = getCartManager().getCart()

    // With no cart loaded, nothing happens and neither callback is invoked.
    if (cart != null) {
      // An item matches on the product's real id, its first SKU and that SKU's first seller, so
      // the product needs at least one SKU with at least one seller.
      val cartItem = cart.items.firstOrNull { it.id == product.getRealId() && it.skuId == product.skus[0].id && it.sellerId == product.skus[0].sellers[0].Id }
      if (cartItem != null) {
        // A quantity of zero removes the item instead of updating it.
        if (quantity == 0) {
          ExternalApis.sendRemoveProductFromCart(cartItem.name, action, null)
          helper.removeProduct(product, product.skus[0], createCartReturnForUpdateQuantity(onSuccess, onError))
          return
        }

        if (quantity > cartItem.quantity) {
          val sku = product.skus[0]
          // Example: with 2 in the cart and a requested quantity of 5, an add event with count 3
          // is sent, followed by an increase event with the new total of 5.
          val count = quantity - cartItem.quantity
          ExternalApis.sendAddProductToCart(product, sku, count, activity.getString(R.string.screen_name_home))
          ExternalApis.sendIncreaseProductQuantity(cartItem.name, quantity)
        } else {
          // Here the quantity is at most the current one. Zero has already returned above, so only
          // a negative quantity sends this extra remove event.
          if (quantity <= 0) {
            ExternalApis.sendRemoveProductFromCart(cartItem.name, action, null)
          }
          ExternalApis.sendDecreaseProductQuantity(cartItem.name, quantity)
        }
        // The helper receives the new absolute quantity, not the difference.
        helper.updateProduct(product, product.skus[0], quantity, createCartReturnForUpdateQuantity(onSuccess, onError))
      } else {
        // If the item is not in the cart and the quantity is zero, nothing is sent and neither
        // callback runs.
        if (quantity != 0) {
          helper.addProduct(product, product.skus[0], quantity, createCartReturnForUpdateQuantity(onSuccess, onError))
        }
      }
    }
  }

  /**
   * Uses the same matching rule as changeCartQuantity and returns null when the product or the
   * cart is null.
   */
  private fun searchProductInCart(product: Product?, cart: Cart?): CartItem? {
    product ?: return null
    cart ?: return null
    return cart.items?.firstOrNull { it.id == product.getRealId() && it.skuId == product.skus[0].id && it.sellerId == product.skus[0].sellers[0].Id }
  }

  override fun getProductQuantityInCart(product: Product?): Int = getProductQuantityInCart(product, getCartManager().getCart())
  fun getProductQuantityInCart(product: Product?, cart: Cart?): Int {
    val cartItem = searchProductInCart(product, cart)
    return cartItem?.quantity ?: 0
  }

  override fun getProductTotalInCart(product: Product?): Float = getProductTotalInCart(product, getCartManager().getCart())
  fun getProductTotalInCart(product: Product?, cart: Cart?): Float {
    val cartItem = searchProductInCart(product, cart)
    // Example: price 2.5 and quantity 4 give 10.0. A missing item gives 0.
    return (cartItem?.price ?: 0f) * (cartItem?.quantity ?: 0)
  }

  override fun clickAddList(product: Product?) {
    product ?: return

    // The shopping-list module is looked up at runtime. If it is absent or not of this interface,
    // slapi is null and the click does nothing.
    val slapi = Controller.getModuleInterface(ModuleName.SHOPPING_LIST)?.createObject("addToShoppingList", null) as? ShoppingListAddProductInterface
    slapi?.doIfCanAddProduct(activity, {
      val dialog = ChooseQuantitySkuDialog.create(activity, null, product, ChooseQuantitySkuDialog.Type.SHOPPING_LIST)

      dialog.listener = (object : ChooseQuantitySkuDialog.Listener {
        override fun onSelected(product: Product, sku: Sku, quantity: Int) {
          dialog.dismiss()

          // The activity is cast to FragmentActivity here.
          slapi
                  .doAddProduct(
                          activity = activity as FragmentActivity,
                          product = product,
                          sku = sku,
                          quantity = quantity
                  )
        }
      })

      dialog.show()
    })
  }

  override fun clickItem(product: Product?) {
    openProductHelper.open(product)
  }

  private fun getCartManager() = CartManager as CartRepository

  /**
   * Below are the util methods for the grid view
   */

  protected fun createCartReturnForUpdateQuantity(onSuccess: (() -> Unit)?, onError: (() -> Unit)?): ServiceObserver<Cart> {
    // Adapts the optional no-argument callbacks to a ServiceObserver. The result and error values
    // are dropped.
    return ServiceObserver.Companion.create<Cart>(
            success = {
              onSuccess?.invoke()
            },
            error = {
              onError?.invoke()
            }
    )
  }

  /**
   * OK dismisses the dialog and starts SellerWhiteLabelActivity; cancel only dismisses it.
   */
  private fun dialogSellerWhiteLabel() {
    var dialog = MibevelDialog(activity, MibevelDialog.Type.ERROR).apply {
      setTitle(R.string.seller_whitelabel_dialog_need_postal_code_title)
      setDescription(R.string.seller_whitelabel_dialog_need_postal_code_description)
      setOkText(R.string.seller_whitelabel_dialog_need_postal_code_ok)
      setCancelText(R.string.seller_whitelabel_dialog_need_postal_code_cancel)
      setOnOkClickListener(View.OnClickListener {
        dismiss()

        var i = Intent(activity, SellerWhiteLabelActivity::class.java)
        ContextCompat.startActivity(activity, i, null)
      })

      setOnCancelClickListener(View.OnClickListener {
        dismiss()
      })
    }

    dialog.show()
  }
}
