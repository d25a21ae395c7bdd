/*
 * Shows a card brand as a small tile: a rounded background tinted with the brand color, plus the
 * brand icon. Both are looked up through a CheckoutPaymentManager resolved on first use. setCard
 * maps onto setBrand, and isSmallest switches the icon between two fixed sizes.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.extensions.getPx

class CreditCardBrandView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    var paymentManager: CheckoutPaymentManager? = null
    private val icon by lazy {
        findViewById<ImageView>(R.id.credit_card_brand_icon)
    }

    // Falls back to CheckoutPaymentManager.getInstance() and caches it in paymentManager, so a
    // manager assigned before the first setBrand takes precedence.
    private val mPaymentManager: CheckoutPaymentManager
        get() {
            if (paymentManager == null) {
                paymentManager = CheckoutPaymentManager.getInstance()
            }
            return paymentManager!!
        }

    var isSmallest: Boolean = false
        set(value) {
            field = value

            // Sizes go through getPx; if the icon has no layout params yet, the null-safe calls
            // leave its size unchanged.
            if (value) {
                icon.layoutParams?.width = 24.getPx()
                icon.layoutParams?.height = 16.getPx()
            } else {
                icon.layoutParams?.width = 48.getPx()
                icon.layoutParams?.height = 32.getPx()
            }

            icon.requestLayout()
        }

    init {
        View.inflate(context, R.layout.widget_credit_card_brand, this)

        // Layout previews get a fixed default tint and a gray icon without touching the payment
        // manager.
        if (isInEditMode) {
            background = ContextCompat.getDrawable(context, R.drawable.bg_credit_card_small_icon)?.mutate()?.apply {
                setColorFilter(ContextCompat.getColor(context, R.color.checkout_credit_card_color_default), PorterDuff.Mode.SRC_IN)
            }
            icon.setImageResource(R.drawable.ic_debit_card_gray)
        }
    }

    fun setBrand(brand: Int) {
        // mutate() keeps this tint from spreading to other views that load the same drawable
        // resource.
        background = ContextCompat.getDrawable(context, R.drawable.bg_credit_card_small_icon)?.mutate()?.apply {
            setColorFilter(mPaymentManager.getBrandCardBackgroundColor(brand), PorterDuff.Mode.SRC_IN)
        }

        icon.setImageDrawable(mPaymentManager.getBrandCardIcon(brand))
    }

    fun setCard(card: CreditCard?) {
        // A null card falls back to brand 0.
        setBrand(card?.brand ?: 0)
    }
}
