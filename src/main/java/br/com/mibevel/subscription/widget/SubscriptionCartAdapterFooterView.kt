/*
 * Builds a card that inflates the subscription footer layout and opens SubscriptionAboutActivity
 * when tapped. Width, margins, elevation and corner radius are all set in code during
 * construction, not through XML attributes.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.utils.ui.extensions.px

class SubscriptionCartAdapterFooterView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

   init {
      inflate(context, R.layout.widget_cart_adapter_footer_subscription, this)
      setOnClickListener { context.startActivity(Intent(context, SubscriptionAboutActivity::class.java)) }

      // FrameLayout.LayoutParams extends MarginLayoutParams, so this cast always succeeds. A
      // parent that adds this view without passing its own params uses these: full width, wrapped
      // height and 8.px margins on the top and sides, with none on the bottom.
      layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
         (this as MarginLayoutParams).apply {
            topMargin = 8.px
            leftMargin = 8.px
            rightMargin = 8.px
         }
      }
      cardElevation = 1.px.toFloat()
      radius = 0f
   }

}
