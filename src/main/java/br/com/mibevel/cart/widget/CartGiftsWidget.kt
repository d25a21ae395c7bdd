/*
 * Shows how many gift items the user has selected in a cart. It inflates its own layout once, then
 * either takes a raw count or derives one from the cart's gifts and writes the matching localized
 * text into a single label.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.Cart

class CartGiftsWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.widget_cart_gifts, this)
    }

    fun setGiftQuantity(quantity: Int) {
        val text = findViewById<TextView>(R.id.cart_gift_selected_quantity)
        // Zero uses its own string rather than the plural resource. In the plural call, the first
        // quantity picks the plural form and the second fills the format argument.
        text.text = if(quantity == 0){
            context.getString(R.string.cart_gift_selected_quantity_zero)
        }else{
            context.resources.getQuantityString(R.plurals.cart_gift_selected_quantity, quantity, quantity)
        }
    }

    /**
     * Adds up selected items across all gifts. A null cart, null gifts or null availableItems
     * count as zero. For example, two gifts with 1 and 2 selected items show 3.
     */
    fun setCart(cart: Cart?) {
        var selectedCount = 0

        cart?.gifts?.forEach { gift->
            selectedCount += gift.availableItems?.count { it.isSelected }?: 0
        }

        setGiftQuantity(selectedCount)
    }
}
