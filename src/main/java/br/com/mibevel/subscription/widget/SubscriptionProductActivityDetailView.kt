/*
 * Builds a product-page block that shows a subscription description, ending in a phrase coloured
 * with the theme's buy-button colour, and opens SubscriptionAboutActivity when its subscribe view
 * is tapped. The constructor inflates the layout and sets the text once. setProduct must be called
 * afterwards to hide the separator when asked and to attach the click handler, so the subscribe
 * view does nothing until then. The companion check reports whether a product has any subscription
 * options.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.content.Intent
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.utils.ui.extensions.SpannableStringBuilder
import br.com.mibevel.utils.ui.extensions.gone

class SubscriptionProductActivityDetailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Resolved lazily so the lookup runs only after init has inflated the layout into this view.
     */
    private val separator: View by lazy { findViewById<View>(R.id.product_separator) }
    private val subscribe: View by lazy { findViewById<View>(R.id.product_subscribe_button) }

    init {
        inflate(context, R.layout.widget_product_detail_subscription, this)

        // Layout previews use the mocked theme, and at runtime a missing store theme falls back to
        // it too, so theme is never null below.
        val theme = if(isInEditMode){
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        }

        val descriptionText = SpannableStringBuilder().apply {
            append(context.getString(R.string.label_product_subscription_description))
            append(" ")
            append(context.getString(R.string.label_product_subscription_description_see_more), ForegroundColorSpan(theme.getBuyButtonColor().formattedColor))
        }
        findViewById<TextView>(R.id.product_subscribe_description)?.run {
            text = descriptionText
        }


    }

    fun setProduct(product: Product, hideSeparator: Boolean) {
        if (hideSeparator) {
            separator.gone()
        }

        subscribe.setOnClickListener {
            val intent = Intent(context, SubscriptionAboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    companion object {
        fun hasSubscription(product: Product): Boolean {
            // A null subscription, null options or an empty list all give false.
            return product.subscription?.options?.isNotEmpty() == true
        }
    }

}
