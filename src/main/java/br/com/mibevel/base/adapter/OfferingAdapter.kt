package br.com.mibevel.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Offering
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * The offerings of one cart item as selectable cards, followed by a "none" card. Exactly one card
 * is selected at any time.
 */
class OfferingAdapter(private val context: Context, cartItem: CartItem) :
    RecyclerView.Adapter<OfferingAdapter.Holder>() {

    /**
     * OfferingActivity treats the id "none" as "remove the current offering".
     */
    private val offerings: List<Offering> =
        (cartItem.offerings ?: emptyList()) + Offering().apply { offeringId = NONE_ID }

    /**
     * Starts on the offering the cart already has, or on "none".
     */
    private var selectedPosition: Int =
        offerings.indexOfFirst { it.isSelected }.takeIf { it >= 0 } ?: offerings.size - 1

    val selectedOffering: Offering
        get() = offerings[selectedPosition]

    /**
     * Selects the most expensive real offering and returns its position, or -1 when the item has
     * no offerings.
     */
    fun selectHighestPrice(): Int {
        val position = (0 until offerings.size - 1).maxByOrNull { offerings[it].price } ?: return -1
        select(position)
        return position
    }

    private fun select(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_offering, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val offering = offerings[position]

        if (offering.offeringId == NONE_ID) {
            holder.name.text = context.getString(R.string.offering_none)
            holder.price.gone()
        } else {
            holder.name.text = offering.name
            holder.price.visible()
            holder.price.text = PriceFormatter.formatWithFree(context, offering.price)
        }

        holder.check.isChecked = position == selectedPosition

        // The radio button takes no clicks of its own, so the whole card selects.
        holder.itemView.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION && current != selectedPosition) {
                select(current)
            }
        }
    }

    override fun getItemCount() = offerings.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.offering_item_name)
        val price: TextView = view.findViewById(R.id.offering_item_price)
        val check: RadioButton = view.findViewById(R.id.offering_item_check)
    }

    companion object {
        private const val NONE_ID = "none"
    }
}
