/*
 * Smaller version of the cart row that uses its own layout and also shows the quantity label in a
 * separate view after the base class has filled the others.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import br.com.mibevel.product.R

class MibevelSmallCartProductView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MibevelCartProductView(context, attrs, defStyleAttr) {

    override fun inflate() {
        View.inflate(context, R.layout.widget_mibevel_small_cart_product_view, this)
    }

    override fun setCartProduct(product: MibevelCartProductViewModel, isGift: Boolean) {
        super.setCartProduct(product, isGift)
        // The safe call skips this step when the layout has no separate quantity view.
        findViewById<TextView>(R.id.mibevel_cart_product_quantity)?.let {
            it.text = context.resources.getQuantityString(R.plurals.orders_product_quantity, product.quantity, product.quantity)
        }
    }
}
