/*
 * Lays out an order's detail in a RecyclerView. Position 0 is the header, the last position is the
 * price list, and each position between them shows products[position - 1]. The header shows the
 * status and date, and shows the invoice and tracking buttons only when the order allows them;
 * their clicks go to the Listener. The prices row rebuilds its lines on each bind, with one
 * inflated row per value wrapped in OrderDetailPricesWidgetWrapper. Product rows read store
 * configuration: image hiding when the view is created, price hiding on each bind.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter

/**
 * The order's detail: a header with status, date and actions, one row per product, and the
 * prices at the end.
 */
class OrderDetailAdapter(private val context: Context, private val order: Order, private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun printInvoice()
        fun openOrderTracking()
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_PRODUCT = 1
        private const val TYPE_PRICES = 2
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A null product list counts as empty, so the header and prices rows are still shown.
     */
    private val products get() = order.products ?: emptyList()

    /**
     * The header and prices rows always exist: with 3 products the count is 5, and with none it is
     * 2.
     */
    override fun getItemCount(): Int = products.size + 2

    /**
     * With no products the count is 2, so position 0 is the header and position 1 matches
     * itemCount - 1 and becomes the prices row.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_HEADER
        itemCount - 1 -> TYPE_PRICES
        else -> TYPE_PRODUCT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_HEADER -> LayoutInflater.from(parent.context).inflate(R.layout.adapter_order_detail_header, parent, false)
            TYPE_PRICES -> LayoutInflater.from(parent.context).inflate(R.layout.adapter_order_detail_prices, parent, false)
            else -> MibevelCartProductView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Read once per created view; the price flag in onBindViewHolder is read again on
                // every bind.
                hideProductImage = StoreConfig.getBoolean(ConfigurationEnum.hideProductImageInOrders)
            }
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER -> bindHeader(holder.itemView)
            TYPE_PRICES -> bindPrices(holder.itemView as LinearLayout)
            else -> (holder.itemView as MibevelCartProductView).apply {
                hideProductPrice = StoreConfig.getBoolean(ConfigurationEnum.hideProductPriceInOrders)
                // Minus one because the header takes position 0, so position 1 shows the first
                // product.
                setCartProduct(products[position - 1])
            }
        }
    }

    private fun bindHeader(view: View) {
        view.findViewById<TextView>(R.id.order_detail_status).text = order.statusDescription
        view.findViewById<TextView>(R.id.order_detail_date).text =
                context.getString(R.string.order_detail_date, DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))

        // As in the order list: a bank slip of a non-canceled order with a single payment entry.
        val printInvoice = view.findViewById<View>(R.id.order_detail_print_invoice)
        val paymentData = order.paymentData
        if (order.status != null && !order.status.equals("canceled", true)
                && paymentData != null && paymentData.size == 1 && !TextUtils.isEmpty(paymentData[0].url)) {
            printInvoice.visible()
            printInvoice.setOnClickListener { listener.printInvoice() }
        } else {
            printInvoice.gone()
        }

        val tracking = view.findViewById<View>(R.id.order_detail_tracking)
        // Only a non-empty browser url is needed; the click passes no data to the Listener.
        if (order.openInBrowserUrl.isNullOrEmpty()) {
            tracking.gone()
        } else {
            tracking.visible()
            tracking.setOnClickListener { listener.openOrderTracking() }
        }
    }

    private fun bindPrices(view: LinearLayout) {
        // Drops the rows of an earlier bind, so a rebound view does not pile up duplicate price
        // lines.
        view.removeAllViews()
        order.cart?.let { cart ->
            addPrice(view).setValue(R.string.order_detail_subtotal, cart.totalOfProducts)
            addPrice(view).setValue(R.string.order_detail_shipping, cart.totalShipping)
            // Subtotal and shipping appear only when the order has a cart, and the discount only
            // when it is non-zero.
            if (cart.discount != 0f) {
                addPrice(view).setValue(R.string.order_detail_discount, cart.discount)
            }
        }
        // The total row is added in every case, even when there is no cart.
        addPrice(view).setValue(R.string.order_detail_total, order.total)
    }

    private fun addPrice(parent: LinearLayout): OrderDetailPricesWidgetWrapper {
        // Inflated with attachToRoot false so the row is returned, keeps layout params from the
        // parent, and is then added here by hand.
        val row = LayoutInflater.from(parent.context).inflate(R.layout.adapter_order_detail_price, parent, false) as ViewGroup
        parent.addView(row)
        return OrderDetailPricesWidgetWrapper(row)
    }
}
