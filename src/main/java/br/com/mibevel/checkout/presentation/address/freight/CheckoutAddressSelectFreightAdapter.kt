/*
 * Lists the freight options of one group as radio rows with title, price range and delivery
 * estimate, and one row checked. The checked row is only the index given to setFreights or
 * setSelected. A tap just reports the option through Listener, so the owner must call setSelected
 * for the check to move.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * Freight options of one group; the withdraw row stands for all its pickup freights.
 */
class CheckoutAddressSelectFreightAdapter(private val listener: Listener) : RecyclerView.Adapter<CheckoutAddressSelectFreightAdapter.Holder>() {

    interface Listener {
        fun onSelectFreight(freight: FreightOptionViewModel)
    }

    private var freights: List<FreightOptionViewModel> = emptyList()
    /**
     * Index of the checked row, -1 for none. A value outside the list checks no row.
     */
    private var selected: Int = -1

    fun setFreights(freights: List<FreightOptionViewModel>, position: Int) {
        this.freights = freights
        // List and checked row change together, so the redraw never pairs a new list with an old
        // index.
        this.selected = position
        notifyDataSetChanged()
    }

    fun setSelected(position: Int) {
        this.selected = position
        // Redraws every row so the previous check is cleared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_address_select_freight, parent, false))
    }

    override fun getItemCount(): Int = freights.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val freight = freights[position]
        val context = holder.itemView.context

        // A withdraw row shows a fixed label in place of the freight's description.
        holder.title.text = if (freight.isWithdraw) context.getString(R.string.label_checkout_address_freight_withdraw_option) else freight.description
        holder.price.text = FreightFormatter.formatFreightPriceForList(context, freight.priceRange)
        // With delivery windows the earliest window is shown as a start; otherwise the estimate.
        holder.delivery.text = if (freight.hasDeliveryWindow) {
            FreightFormatter.formatFreightDeliveryStart(context, freight.deliveryTimes.first, freight.isWithdraw)
        } else {
            FreightFormatter.formatFreightDelivery(context, freight.deliveryTimes.first, freight.isWithdraw)
        }
        // A single index means at most one row is checked.
        holder.check.isChecked = position == selected

        holder.itemView.setOnClickListener {
            // The position is read at tap time, since the row may have moved since binding.
            // NO_POSITION means the row is being removed or laid out, and the tap is ignored.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                listener.onSelectFreight(freights[current])
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: RadioButton = view.findViewById(R.id.checkout_address_select_freight_check)
        val title: TextView = view.findViewById(R.id.checkout_address_select_freight_name)
        val price: TextView = view.findViewById(R.id.checkout_address_select_freight_price)
        val delivery: TextView = view.findViewById(R.id.checkout_address_select_freight_delivery)
    }
}
