/*
 * Builds one card per seller group. Each card has a title from store config and the seller's name,
 * the chosen freight's name, delivery text and price, a marker when the choice is incomplete, a
 * product preview and a change button. Row actions go back through Listener. isValid and
 * getInvalidPosition use the same isSelectedValidRecursive check as the marker, so the position
 * getInvalidPosition returns is always a row drawn with the marker. setFreights replaces the list
 * and redraws all rows.
 */
package br.com.mibevel.checkout.presentation.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelFreightProductsPreview
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * One card per seller with its chosen freight and products. The freight itself is chosen on the
 * seller's own screen.
 */
class CheckoutAddressSellerFreightGroupAdapter(private val listener: Listener) : RecyclerView.Adapter<CheckoutAddressSellerFreightGroupAdapter.Holder>() {

    /**
     * Both calls pass the whole seller group of the tapped row.
     */
    interface Listener {
        fun onClickChangeFreight(freight: FreightBySellerV2)
        fun onClickSeeProducts(freight: FreightBySellerV2)
    }

    private var freights: List<FreightBySellerV2> = emptyList()

    fun setFreights(freights: List<FreightBySellerV2>) {
        this.freights = freights
        // Redraws every row, so the validity markers refresh together with the data.
        notifyDataSetChanged()
    }

    /**
     * Every seller, and the sub-group of products with another freight, needs a complete choice.
     */
    fun isValid(): Boolean = freights.all { it.isSelectedValidRecursive() }

    /**
     * Position of the first seller without a complete choice, -1 when all are valid.
     */
    fun getInvalidPosition(): Int = freights.indexOfFirst { !it.isSelectedValidRecursive() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_address_seller_freight_group, parent, false))
    }

    override fun getItemCount(): Int = freights.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // group is captured by the click listeners below, so each tap reports the group bound to
        // that row.
        val group = freights[position]
        val context = holder.itemView.context

        // Same title rule as the freight view: configured title, else withdraw or delivery.
        val deliveryType = StoreConfig.getString(ConfigurationEnum.ShippingTitle)
                ?: if (StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)) context.getString(R.string.label_withdraw)
                else context.getString(R.string.label_delivery)
        // The seller name is left out when the config hides it or the name is null or empty. Then
        // only the delivery type remains.
        holder.title.text = if (StoreConfig.getBoolean(ConfigurationEnum.hideSellerNameInCheckoutFreightSellerOptionsContainer) || group.sellerName.isNullOrEmpty())
            deliveryType
        else
            context.getString(R.string.label_resume_delivery_type_by_seller, deliveryType, group.sellerName)

        val selected = group.selected
        // With no freight chosen, the row shows a placeholder name, hides the delivery line and
        // clears the price. This way nothing is left over from a reused row.
        if (selected == null) {
            holder.freightName.setText(R.string.label_checkout_address_seller_freight_unselected)
            holder.freightDelivery.gone()
            holder.products.setFreightPrice(null)
        } else {
            holder.freightName.text = selected.description
            holder.freightDelivery.visible()
            // capitalize upper-cases only the first character of the formatted delivery text.
            holder.freightDelivery.text = FreightFormatter.formatFreightDelivery(context, selected).capitalize()
            // The price text also uses the chosen delivery window, which may be null.
            holder.products.setFreightPrice(FreightFormatter.formatFreightPriceForList(context, selected, selected.selectedDeliveryWindows))
        }

        // Same check as isValid, so the marker matches what the validation methods report.
        holder.invalid.visibility = if (group.isSelectedValidRecursive()) View.GONE else View.VISIBLE

        holder.products.setProducts(group.products)
        holder.products.setSeeAllProducts(context.getString(R.string.label_see_all_products_of_delivery)) {
            listener.onClickSeeProducts(group)
        }

        // Set on every bind, replacing the listener from this holder's previous row.
        holder.change.setOnClickListener { listener.onClickChangeFreight(group) }
    }

    /**
     * Looks up the views of adapter_checkout_address_seller_freight_group once per holder and
     * reuses them on every bind.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.checkout_address_seller_freight_title)
        val freightName: TextView = view.findViewById(R.id.checkout_address_seller_freight_name)
        val freightDelivery: TextView = view.findViewById(R.id.checkout_address_seller_freight_delivery)
        val invalid: View = view.findViewById(R.id.checkout_address_seller_freight_invalid)
        val change: View = view.findViewById(R.id.checkout_address_seller_freight_change)
        val products: MibevelFreightProductsPreview = view.findViewById(R.id.checkout_address_seller_freight_products)
    }
}
