/*
 * Shows a cart item's subscription state as a footer and forwards user actions as
 * SubscriptionAction values through the CartItemInteraction. setCartItem decides between three
 * states: hidden, a create prompt, or the selected value with a remove control. Tapping the footer
 * sends CREATE. Tapping remove first asks for confirmation in a dialog and sends REMOVE only when
 * the user confirms. With a null interaction, taps do nothing.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.cart.interfaces.CartItemInteraction
import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.SubscriptionAction
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class SubscriptionCartItemFooterView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      def: Int = 0
) : FrameLayout(context, attrs, def), CartItemView {

   /**
    * These views are found on first use, after init has inflated the layout. The !! throws if the
    * layout lacks the id.
    */
   private val icon: ImageView by lazy { findViewById<ImageView>(R.id.cart_subscription_icon)!! }
   private val title: TextView by lazy { findViewById<TextView>(R.id.cart_subscription_title)!! }
   private val remove: View by lazy { findViewById<View>(R.id.cart_subscription_remove)!! }

   init {
      inflate(context, R.layout.widget_cart_item_footer_subscription, this)
   }

   /**
    * Each call replaces the earlier click listeners, so a reused view always acts on the item it
    * was last given.
    */
   override fun setCartItem(item: CartItem, interaction: CartItemInteraction?) {
      if (!hasSubscription(item)) {
         gone()
         return
      }

      visible()

      setOnClickListener {
         interaction?.onGenericInteraction(SubscriptionAction(SubscriptionAction.Type.CREATE, item))
      }

      // This listener is set even when the remove view is hidden below. A new dialog is built on
      // each tap.
      remove.setOnClickListener {
         val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION).apply {
            setTitle(R.string.label_remove_subscription_dialog_title)
            setDescription(R.string.label_remove_subscription_dialog_description)
            setOkText(R.string.label_remove_subscrition_dialog_ok)
            setCancelText(R.string.label_remove_subscrition_dialog_cancel)
            // Dismissing inside both buttons is the only way the dialog closes here. Confirming
            // sends REMOVE before the dismiss.
            setOnOkClickListener(OnClickListener {
               interaction?.onGenericInteraction(SubscriptionAction(SubscriptionAction.Type.REMOVE, item))
               this@apply.dismiss()
            })
            setOnCancelClickListener(OnClickListener { this@apply.dismiss() })
         }

         dialog.show()
      }

      // A selected subscription shows its value along with the remove control. Otherwise the
      // footer offers to create one and hides remove.
      if (hasSelectedSubscription(item)) {
         remove.visible()
         icon.setImageResource(R.drawable.ic_menu_subscription)
         title.text = item.subscription?.selected?.value
      } else {
         remove.gone()
         icon.setImageResource(R.drawable.ic_add_subscription)
         title.setText(R.string.label_create_subscription)
      }
   }


   private fun hasSelectedSubscription(product: CartItem): Boolean {
      product.let {
         return it.subscription?.selected != null
      }
   }

   /**
    * This returns false when the subscription is null, when its options are null (the ?: false
    * case) or when the options are empty. For example, options = [] hides the footer, while a
    * single option shows it.
    */
   private fun hasSubscription(product: CartItem): Boolean {
      product.let {
         return it.subscription != null && it.subscription!!.options?.isNotEmpty() ?: false
      }
   }
}
