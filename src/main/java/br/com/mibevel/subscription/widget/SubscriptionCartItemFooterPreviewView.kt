/*
 * Shows a cart item's selected subscription value as a read-only title. The view starts hidden and
 * only appears once setCartItem receives an item that has a selected subscription.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import br.com.mibevel.cart.interfaces.CartItemInteraction
import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class SubscriptionCartItemFooterPreviewView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), CartItemView {

   init {
      inflate(context, R.layout.widget_cart_item_footer_preview_subscription, this)
      gone()
   }

   override fun setCartItem(item: CartItem, interaction: CartItemInteraction?) {

      // A missing subscription and a subscription with no selection both hide the view. This check
      // is what the !! calls below rely on.
      if (item.subscription?.selected == null) {
         gone()
         return
      }

      visible()

      // If the layout has no title view, the view is still made visible but its text is left
      // unchanged.
      findViewById<TextView>(R.id.cart_subscription_title)?.apply {
         text = item.subscription!!.selected!!.value
      }
   }
}
