/*
 * Shows a subscription's products as a list followed by one summary row with subtotal, discount,
 * shipping and total. setProducts replaces the product list and redraws everything, while
 * setSubscriptionDetail swaps the footer data and refreshes only that row. The footer sits at
 * index items.size, so getItemCount, getItemViewType and onBindViewHolder all depend on the same
 * list. The footer row exists only while the list is not empty.
 */
package br.com.mibevel.subscription.presentation.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionProduct
import br.com.mibevel.utils.ui.formatter.PriceFormatter

import kotlin.math.abs

class SubscriptionDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<DTOSubscriptionProduct> = listOf()
    private var detail: DTOSubscriptionGroup = DTOSubscriptionGroup()
    /**
     * These are the view-type codes returned by getItemViewType; onCreateViewHolder inflates the
     * footer layout for any code other than OTHER.
     */
    private val FOOTER = 0
    private val OTHER = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == OTHER) {
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.product_signature_item, parent, false))
        } else {
            Footer(LayoutInflater.from(parent.context).inflate(R.layout.product_signature_footer, parent, false))
        }
    }

    // One extra row for the footer, shown only when there are products
    override fun getItemCount(): Int {
        return if (items.isNotEmpty()) {
            items.size + 1
        } else {
            0
        }
    }

    /**
     * With 3 products, positions 0–2 are OTHER and position 3 is FOOTER.
     */
    override fun getItemViewType(position: Int): Int {
        if (isPositionFooter(position)) {
            return FOOTER
        }
        return OTHER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Holder) {
            // A Holder is only created for positions below items.size, so this index stays in
            // range.
            holder.bind(items[position])
        } else if (holder is Footer) {
            holder.bind(detail)
        }
    }

    fun setProducts(items: List<DTOSubscriptionProduct>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setSubscriptionDetail(detail: DTOSubscriptionGroup) {
        this.detail = detail
        // Only the footer row at index items.size is refreshed; product rows are not rebound.
        notifyItemChanged(items.size)
    }

    private fun isPositionFooter(position: Int): Boolean {
        return position == items.size
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val productView: MibevelCartProductView = view.findViewById(R.id.product_signature_item_details)

        fun bind(cartItem: DTOSubscriptionProduct) {
            // Maps the subscription product onto a CartItem so the shared cart product view can
            // draw it; the image is the first SKU image, or null when the SKU or its images are
            // missing.
            val item = CartItem()
            item.quantity = cartItem.quantity
            item.image = cartItem.sku?.images?.firstOrNull()
            // The price recorded when the subscription was made is shown, not a current SKU price.
            item.price = cartItem.priceAtSubscription
            item.name = cartItem.sku?.name

            productView.setCartProduct(item, false)
        }
    }

    class Footer(view: View) : RecyclerView.ViewHolder(view) {
        private val tvSubTotal: TextView = view.findViewById(R.id.product_signature_footer_subtotal)
        private val tvDiscount: TextView = view.findViewById(R.id.product_signature_footer_discount)
        private val tvFreight: TextView = view.findViewById(R.id.product_signature_footer_freight)
        private val tvTotalPrice: TextView = view.findViewById(R.id.product_signature_footer_total_price)

        fun bind(detail: DTOSubscriptionGroup) {
            tvSubTotal.text = PriceFormatter.format(detail.totalItems)
            // The discount is shown as an absolute value, so a stored -5.0 displays the same as
            // 5.0.
            tvDiscount.text = PriceFormatter.format(abs(detail.totalDiscounts))
            tvFreight.text = PriceFormatter.format(detail.totalShipping)
            tvTotalPrice.text = PriceFormatter.format(detail.total)
        }
    }
}
