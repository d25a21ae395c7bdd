/*
 * Puts a count badge on the cart menu item's icon and keeps it current. The init block installs a
 * badge layer, then one consumer rewrites that layer's count; it runs once for a stored cart and
 * then on each emission of the product quantity observable, whose subscription is disposed when a
 * lifecycle-aware context is destroyed.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import br.com.mibevel.cart.R
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.drawable.BadgeDrawable
import io.reactivex.functions.Consumer

/**
 * This class is for manage the cart menu item in the layout.
 */
class CartBadgeHelper(context: Context, val item: MenuItem, manager: CartRepository = CartRepository.getInstance(), productManager: CartProductManager = CartProductManager.getInstance()) {

  constructor(activity: MibevelBaseActivity, menu : Menu) : this(activity, menu.add(R.string.label_cart).also {
    it.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
    it.setIcon(R.drawable.ic_cart_notification)
    activity.tintNavigationIcon(it)
  })

  init {
    val icon = item.icon
    // Only a layer-list icon can carry the badge; with any other icon the consumer below does
    // nothing.
    if (icon is LayerDrawable) {
      icon.setDrawableByLayerId(
              R.id.ic_badge,
              BadgeDrawable(context)
      )
    }
    val consumer = Consumer<Cart> {
      val drawable = item.icon as? LayerDrawable
      drawable?.apply {
        // A new badge replaces the layer when it holds something other than a BadgeDrawable.
        var badge = drawable.findDrawableByLayerId(
                R.id.ic_badge
        ) as? BadgeDrawable ?: BadgeDrawable(context)
        // The count comes from RedirectController, not from the emitted cart, which only triggers
        // the redraw.
        badge.count = RedirectController.getBadgeCount(ModuleName.CART)
        drawable.setDrawableByLayerId(
                R.id.ic_badge,
                badge
        )
      }
    }
    // Draw once from the stored cart, then again on every quantity change until the screen is
    // destroyed.
    val cart = manager.getCart()
    if (cart != null)
      consumer.accept(cart)
    val subscription = productManager.getCartProductQuantityObservable().subscribe(consumer)
    (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
      if (event == Lifecycle.Event.ON_DESTROY) subscription.dispose()
    })
  }
}
