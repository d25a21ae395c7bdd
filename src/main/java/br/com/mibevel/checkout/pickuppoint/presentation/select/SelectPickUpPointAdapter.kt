/*
 * Binds the pickup points of a freight group to radio rows. setPoints replaces the whole list.
 * Each row shows the point's name, address, delivery text, price and the count of unavailable
 * products. The check reflects the point's selected flag. Clicks go to the Listener together with
 * the row as a transition view.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.redirect.model.RedirectWithAnimation
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * Pickup points of a freight group. A click hands the row over as the "parent" shared element of
 * the detail screen.
 */
class SelectPickUpPointAdapter(private val listener: Listener) : RecyclerView.Adapter<SelectPickUpPointAdapter.Holder>() {

    interface Listener {
        fun onClickPickUpPoint(point: PickUpPointFreightViewModel, animation: RedirectWithAnimation)
    }

    /**
     * Empty until setPoints is called, so the list starts with no rows.
     */
    private var points: List<PickUpPointFreightViewModel> = emptyList()

    fun setPoints(points: List<PickUpPointFreightViewModel>) {
        this.points = points
        // Every row is rebound, since no diff of the old and new lists is made.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_select_pickup_point, parent, false))
    }

    override fun getItemCount(): Int = points.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val point = points[position]
        val context = holder.itemView.context
        val freight = point.freight

        holder.name.text = point.point.name
        holder.address.text = point.point.address?.stringAddress
        // Inside each branch, the third argument !freight.hasDeliveryWindow() is fixed: false here
        // and true below.
        holder.delivery.text = if (freight.hasDeliveryWindow()) {
            context.getString(R.string.label_checkout_freight_timed_withdrawal_option_description, FreightFormatter.formatFreightDeliveryStart(context, FreightFormatter.getFreightDeliveryStart(freight), !freight.hasDeliveryWindow(), true))
        } else {
            FreightFormatter.formatFreightDelivery(context, FreightFormatter.getFreightDeliveryEstimate(freight), !freight.hasDeliveryWindow()).capitalize()
        }
        holder.price.text = FreightFormatter.formatFreightPriceForList(context, freight)

        // Shown only for a positive count; for example, 2 picks the plural form and fills in 2.
        if (point.unavailableProducts > 0) {
            holder.unavailable.visible()
            holder.unavailable.text = context.resources.getQuantityString(R.plurals.quantity_products_unavailable_in_pickup_point, point.unavailableProducts, point.unavailableProducts)
        } else {
            holder.unavailable.gone()
        }

        // Only mirrors the model. A click does not toggle it here; the listener's handling decides
        // the selection.
        holder.check.isChecked = point.selected

        // Gives each row a distinct name, for example "pickup_point_3", so the shared-element
        // transition finds the clicked row.
        ViewCompat.setTransitionName(holder.itemView, "pickup_point_$position")
        holder.itemView.setOnClickListener {
            // Reads the position at click time, not the bound one, because rows can move after
            // binding. NO_POSITION clicks are ignored.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                listener.onClickPickUpPoint(points[current], RedirectWithAnimation().apply { addView("parent", holder.itemView) })
            }
        }
    }

    /**
     * Looks up the row's views once, so binding does no searching.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: RadioButton = view.findViewById(R.id.adapter_pickup_store_check)
        val name: TextView = view.findViewById(R.id.adapter_pickup_store_name)
        val address: TextView = view.findViewById(R.id.adapter_pickup_store_address)
        val price: TextView = view.findViewById(R.id.adapter_pickup_store_price)
        val delivery: TextView = view.findViewById(R.id.adapter_pickup_store_delivery_time)
        val unavailable: TextView = view.findViewById(R.id.adapter_pickup_store_unavailable_products)
    }
}
