/*
 * Binds Order objects to RecyclerView rows that show the order id, status, date, total, up to two
 * product views, a count of further items, an invoice button and a tracking code. The list changes
 * only through addOrders, setOrders and clearOrders, and each sends the matching RecyclerView
 * notification. Taps are passed to the Listener along with the bound order. Store configuration
 * decides whether product images and prices are hidden: the image flag is read once and applied
 * when a Holder is created, while the price flag is read again on every bind.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import java.util.ArrayList

class OrderListAdapter(private val context: Context, private val listener: Listener) : RecyclerView.Adapter<OrderListAdapter.Holder>() {
    /**
     * Read from StoreConfig only on first access, so a later change to this setting does not reach
     * holders created afterwards.
     */
    private val hideProductImage = lazy { StoreConfig.getBoolean(ConfigurationEnum.hideProductImageInOrders) }
    /**
     * setOrders replaces this with the caller's own list object, so the adapter and the caller
     * then share one list.
     */
    private var orders: MutableList<Order> = ArrayList()

    /**
     * Callbacks for a tap on the whole row, on the invoice button and on the tracking container.
     */
    interface Listener {
        fun onItemClick(order: Order)
        fun printInvoice(order: Order)
        fun trackCodeButton(order: Order)
    }

    /**
     * A getter rather than a stored value, so each bind asks StoreConfig again.
     */
    private val hideProductPrice get() = StoreConfig.getBoolean(ConfigurationEnum.hideProductPriceInOrders)

    private val hideProductImageInOrders get() = hideProductImage.value

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.orders_list_row_title)
        val copyOrder: View = v.findViewById(R.id.orders_list_row_copy_order)
        val firstProductLayout: MibevelCartProductView = v.findViewById(R.id.orders_list_row_first_product)
        val secondProductLayout: MibevelCartProductView = v.findViewById(R.id.orders_list_row_second_product)
        val productsQuantity: TextView = v.findViewById(R.id.orders_list_row_quantity_products)
        val status: TextView = v.findViewById(R.id.orders_list_row_status)
        val date: TextView = v.findViewById(R.id.orders_list_row_date)
        val total: TextView = v.findViewById(R.id.orders_list_row_total)
        val print_invoice: View = v.findViewById(R.id.print_invoice)
        val track_order_container: LinearLayout = v.findViewById(R.id.track_order_container)
        val tracking_number: TextView = v.findViewById(R.id.tracking_number)
        val button_tracking_number: TextView = v.findViewById(R.id.button_tracking_number)
        val paymentByBandDepositDescription: TextView = v.findViewById(R.id.order_payment_by_bank_deposit_detail)
        val paymentByBankDepositBlock: View = v.findViewById(R.id.order_payment_by_bank_deposit)

        /**
         * Image hiding is set once per holder because the lazy flag cannot change after its first
         * read.
         */
        init {
            firstProductLayout.hideProductImage = hideProductImageInOrders
            secondProductLayout.hideProductImage = hideProductImageInOrders
        }
    }

    /**
     * itemCount is read before addAll, so it is the index of the first new row; for example, 10
     * existing orders plus 5 new ones notify a range starting at 10 with size 5.
     */
    fun addOrders(ordersToAdd: List<Order>) {
        var insertAt = itemCount
        if (insertAt < 0) insertAt = 0

        orders.addAll(ordersToAdd)
        notifyItemRangeInserted(insertAt, ordersToAdd.size)

    }

    fun clearOrders() {
        orders.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list, so the full data set is redrawn.
     */
    fun setOrders(orders: MutableList<Order>) {
        this.orders = orders
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getOrders(): List<Order>? {
        return this.orders
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Keeps this holder out of the recycled view pool.
        holder.setIsRecyclable(false)
        val order = orders[position]

        // Each listener captures the order for this position at bind time.
        holder.itemView.setOnClickListener { listener.onItemClick(order) }

        holder.copyOrder.setOnClickListener {
            KeyboardHelper.copyToClipBoard(context, order.orderId, context.getString(R.string.order_list_copy_order))
        }

        holder.title.text = context.resources.getString(R.string.orders_title_id, order.orderId)
        if (order.statusDescription != null) {
            holder.status.text = order.statusDescription
            // Red is used when status is null or equals "canceled" ignoring case, and the
            // highlight colour otherwise; the colour is only set when a description exists.
            if (order.status != null && !order.status.equals("canceled", true)) {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.highlight_text))
            } else {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.red_alert))
            }
        }
        holder.date.text = context.resources.getString(R.string.orders_date, DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))
        holder.total.text = PriceFormatter.format(order.total)

        // One product fills only the first view, two also show the second view, and three or more
        // also show the quantity label. A null list leaves the product views as they are, and an
        // empty list hides the first view.
        if (order.products != null) {
            if (order.products.size > 0) {

                if (order.products.size > 2)
                    showQuantityProducts(holder, order)
                if (order.products.size > 1)
                    showSecondProduct(holder, order)


                showFirstProduct(holder, order)

            } else
                holder.firstProductLayout.visibility = View.GONE
        }

        holder.print_invoice.setOnClickListener { listener.printInvoice(order) }
        // The invoice button shows only for an order that is not canceled and has exactly one
        // payment entry with a non-empty url.
        if (order.status != null && !order.status.equals("canceled", true)
                && order.paymentData != null && order.paymentData.size == 1 && !TextUtils.isEmpty(order.paymentData[0].url)) {
            holder.print_invoice.visibility = View.VISIBLE

        } else {
            holder.print_invoice.visibility = View.GONE
        }

        if (order.packages == null) {
            holder.track_order_container.visibility = View.GONE
        }

        // Text and click handling come from the first package only, and only when both its
        // tracking code and courier are non-empty.
        if (order.packages != null && order.packages.isNotEmpty() && !TextUtils.isEmpty(order.packages[0].trankingCode) && !TextUtils.isEmpty(order.packages[0].courier)) {
            holder.tracking_number.text = order.packages[0].trankingCode
            holder.track_order_container.setOnClickListener { listener.trackCodeButton(order) }
        }

    }

    // Sums the quantities of the products beyond the first two shown in the row
    private fun showQuantityProducts(holder: Holder, order: Order) {
        var qty = 0
        // Each product after the second adds the Quantity of the first seller of its first sku, or
        // 1 when either list is empty; with four products where the third has Quantity 3 and the
        // fourth has no skus, qty is 3 + 1 = 4.
        for (i in 2 until order.products.size) {
            qty += if (order.products[i].skus.isEmpty() || order.products[i].skus[0].sellers.isEmpty())
                1
            else
                order.products[i].skus[0].sellers[0].Quantity
        }

        holder.productsQuantity.visibility = View.VISIBLE
        // qty both picks the plural form and fills the format argument.
        holder.productsQuantity.text = context.resources.getQuantityString(R.plurals.orders_quantity, qty, qty)
    }

    private fun showSecondProduct(holder: Holder, order: Order) {
        // The second product must be a ProductWithExtendedWarranty, otherwise this cast throws
        // ClassCastException.
        val product = order.products[1] as ProductWithExtendedWarranty
        // The second view is made visible only here, when a second product exists.
        holder.secondProductLayout.visible()
        holder.secondProductLayout.hideProductPrice = hideProductPrice
        holder.secondProductLayout.setCartProduct(product)
    }

    private fun showFirstProduct(holder: Holder, order: Order) {
        // The first product has the same cast requirement as the second.
        val product = order.products[0] as ProductWithExtendedWarranty
        holder.firstProductLayout.hideProductPrice = hideProductPrice
        holder.firstProductLayout.setCartProduct(product)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.orders_list_row, parent, false))
    }
}
