/*
 * Fills one price row inside the given ViewGroup with a title and a formatted amount; each
 * setValue returns the wrapper so calls can chain.
 */
package br.com.mibevel.orders.presentation.detail

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import br.com.mibevel.orders.R
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class OrderDetailPricesWidgetWrapper(private val view: ViewGroup) {
    /**
     * Resolves the string resource through the row's own context, then delegates.
     */
    fun setValue(@StringRes text: Int, value: Float): OrderDetailPricesWidgetWrapper {
        return setValue(view.context.getString(text), value)
    }

    fun setValue(text: CharSequence, value: Float): OrderDetailPricesWidgetWrapper {
        view.findViewById<TextView>(R.id.order_detail_price_title).text = text
        view.findViewById<TextView>(R.id.order_detail_price_value).text  = PriceFormatter.format(value)
        return this
    }

}
