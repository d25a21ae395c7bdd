/*
 * Plugs the subscription feature into other screens through a lookup by name. createObject answers
 * four view interface names with this same instance. Each view factory returns null unless
 * isEnabled holds, so callers must handle null. Cart item actions go to onCartItemInteraction,
 * which either opens the create screen or removes a subscription through CartSubscriptionManager.
 * It reports back through the loading, error and update callbacks it is given.
 */
package br.com.mibevel.subscription.controller

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import br.com.mibevel.cart.manager.CartSubscriptionManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemListFooterView
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView
import br.com.mibevel.subscription.interfaces.SubscriptionProductDetailView
import br.com.mibevel.subscription.interfaces.SubscriptionProfileView
import br.com.mibevel.subscription.models.SubscriptionAction
import br.com.mibevel.subscription.presentation.create.SubscriptionCreateActivity
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity
import br.com.mibevel.subscription.widget.SubscriptionCartAdapterFooterView
import br.com.mibevel.subscription.widget.SubscriptionCartItemFooterPreviewView
import br.com.mibevel.subscription.widget.SubscriptionCartItemFooterView
import br.com.mibevel.subscription.widget.SubscriptionProductActivityDetailView
import br.com.mibevel.subscription.widget.SubscriptionProfileMenuItemView
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

@Keep
class SubscriptionController : RedirectSimpleController(), SubscriptionProfileView,
    SubscriptionCartItemView, SubscriptionCartItemListFooterView, SubscriptionProductDetailView {
    /**
     * For example, "SubscriptionCartItemView" yields this controller; any other name is handled by
     * RedirectSimpleController.
     */
    override fun createObject(action: String, data: Any?): Any? {
        return when (action) {
            "SubscriptionProfileView" -> this
            "SubscriptionCartItemView" -> this
            "SubscriptionProductDetailView" -> this
            "SubscriptionCartItemListFooterView" -> this
            else -> super.createObject(action, data)
        }
    }

    /**
     * Both the enableSubscriptionModule flag and the base check must be true; the flag is read
     * again on every call.
     */
    override fun isEnabled(): Boolean {
        return StoreConfig.getBoolean(ConfigurationEnum.enableSubscriptionModule) && super.isEnabled()
    }

    /**
     * Always opens the subscription list; param is not used.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, SubscriptionListActivity::class.java)
    }

    /* Profile Section*/
    override fun getProfileView(parent: ViewGroup): View? = if (!isEnabled()) {
        // Null means the profile menu gets no subscription entry.
        null
    } else {
        SubscriptionProfileMenuItemView(parent.context)
    }


    /* Cart Section*/
    override fun getCartItemView(parent: ViewGroup): View? = if (!isEnabled()) {
        null
    } else {
        SubscriptionCartItemFooterView(parent.context)
    }

    /**
     * Same gating as getCartItemView, but builds the preview footer variant.
     */
    override fun getCartItemPreviewView(parent: ViewGroup): View? = if (!isEnabled()) {
        null
    } else {
        SubscriptionCartItemFooterPreviewView(parent.context)
    }

    /**
     * Returns false only for actions that are not a SubscriptionAction, leaving them to the
     * caller; every SubscriptionAction returns true, even a type with no branch.
     */
    override fun onCartItemInteraction(
        context: Context,
        action: Any,
        loading: LoadingDialogInterface,
        error: ErrorHandlerInterface,
        update: () -> Unit
    ): Boolean {
        if (action !is SubscriptionAction) return false
        when (action.type) {

            SubscriptionAction.Type.CREATE -> {
                val intent = Intent(context, SubscriptionCreateActivity::class.java)
                // The cart item is passed as a JSON extra under the key CartItemExtra.
                intent.putJsonExtra(
                    "CartItemExtra",
                    action.item
                )
                // This path shows no dialog and never calls update.
                context.startActivity(intent)
            }

            SubscriptionAction.Type.REMOVE -> {
                // The dialog is opened before the asynchronous call, and each of the two callbacks
                // closes it.
                loading.showLoadingDialog()
                CartSubscriptionManager.getInstance().removeSubscription(
                    action.item,
                    object : ServiceObserver<Cart?>(Cart::class.java) {
                        override fun onSuccess(result: Cart?) {
                            loading.dismissLoadingDialog()
                            // The cart refresh callback runs only after a successful removal.
                            update.invoke()
                        }

                        override fun onError(mibevelError: MibevelError) {
                            loading.dismissLoadingDialog()
                            // On failure the cart is not refreshed; the error goes to the supplied
                            // handler.
                            error.showError(mibevelError)
                        }
                    })
            }
            else -> {
            }
        }
        return true
    }

    /* Cart Section*/
    override fun getCartItemListFooterView(parent: ViewGroup): View? = if (!isEnabled()) {
        null
    } else {
        SubscriptionCartAdapterFooterView(parent.context)
    }

    /* Product Detail Section*/
    override fun getProductDetailView(parent: ViewGroup, product: Product, hideSeparator: Boolean): View? =
            if (!isEnabled() || !SubscriptionProductActivityDetailView.hasSubscription(product)) {
                // Null when the module is off or hasSubscription reports that the product has no
                // subscription.
                null
            } else {
                SubscriptionProductActivityDetailView(parent.context).apply {
                    // The view receives the product and the separator flag as passed in.
                    setProduct(product, hideSeparator)
                }
            }
}
