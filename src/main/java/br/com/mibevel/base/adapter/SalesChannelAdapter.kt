/*
 * Binds a mutable list of SalesChannel to item_sales_channel rows, one row per element. Optional
 * fields (address, icon, distance) hide their views when absent. A tap on a row hands that row's
 * channel to the Listener given at construction. The adapter keeps the list reference it was
 * given, so a caller that changes the list must notify the adapter itself.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import com.bumptech.glide.Glide

/**
 * Sales channels of one tab: icon, name, address and, once the device location is known, the
 * distance to the channel.
 */
class SalesChannelAdapter(private val channels: MutableList<SalesChannel>, private val listener: Listener) :
    RecyclerView.Adapter<SalesChannelAdapter.Holder>() {

    /**
     * Callback for row taps; it receives the channel bound to the tapped row.
     */
    interface Listener {
        fun onSelectSalesChannel(channel: SalesChannel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sales_channel, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = channels[position]
        val context = holder.itemView.context

        holder.name.text = channel.name

        // Each optional field sets its visibility in both branches because a recycled holder keeps
        // the state of the row it showed before.
        if (channel.address.isNullOrEmpty()) {
            holder.address.gone()
        } else {
            holder.address.visible()
            holder.address.text = channel.address
        }

        // Glide replaces any image a recycled holder still shows when it loads into the same
        // ImageView.
        if (channel.icon.isNullOrEmpty()) {
            holder.icon.gone()
        } else {
            holder.icon.visible()
            Glide.with(holder.icon).load(channel.icon).into(holder.icon)
        }

        // The distance is in meters; e.g. 1530 shows as 1.5 km.
        val distance = channel.distanceToDevice
        if (distance == null) {
            holder.distance.gone()
        } else {
            holder.distance.visible()
            // Dividing by 1000f keeps the fraction, so kilometers are not cut to whole numbers
            // before the string resource formats them.
            holder.distance.text = context.getString(R.string.sales_channel_distance_km, distance / 1000f)
        }

        // The lambda captures this position's channel, and each rebind replaces the listener of a
        // recycled row.
        holder.itemView.setOnClickListener { listener.onSelectSalesChannel(channel) }
    }

    override fun getItemCount() = channels.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.sales_channel_item_icon)
        val name: TextView = view.findViewById(R.id.sales_channel_item_name)
        val address: TextView = view.findViewById(R.id.sales_channel_item_address)
        val distance: TextView = view.findViewById(R.id.sales_channel_item_distance)
    }
}
