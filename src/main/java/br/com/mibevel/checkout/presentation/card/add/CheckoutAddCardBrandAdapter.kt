/*
 * Shows the card brands as a row of CreditCardBrandView items. A brand is faded unless nothing is
 * selected or it is the selected one. Setting options or selected redraws all rows. A tap only
 * reports the brand through Listener, so the owner sets selected. options exposes the current list
 * for that owner.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardBrandView
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel

/**
 * Horizontal list of the brands a card can have; the selected one is drawn opaque, the others
 * faded.
 */
class CheckoutAddCardBrandAdapter(
        private val paymentManager: CheckoutPaymentManager,
        private val listener: Listener
) : RecyclerView.Adapter<CheckoutAddCardBrandAdapter.Holder>() {

    interface Listener {
        fun onSelectBrand(option: PaymentCardBrandViewModel)
    }

    private var items: List<PaymentCardBrandViewModel> = emptyList()

    /**
     * Read-only access to the current list, for example to map a brand back to its position for
     * selected.
     */
    val options: List<PaymentCardBrandViewModel>
        get() = items

    /**
     * Position in options, -1 for none.
     */
    var selected: Int = -1
        set(value) {
            // Every change redraws all rows, so the alpha of each brand is recomputed.
            field = value
            notifyDataSetChanged()
        }

    fun setOptions(options: List<PaymentCardBrandViewModel>) {
        this.items = options
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_add_card_brand, parent, false))
    }

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]

        // Assigned on every bind before setBrand, since holders are reused across brands.
        holder.brand.paymentManager = paymentManager
        holder.brand.setBrand(option.brand)
        holder.brand.contentDescription = option.name
        // Example: selected -1 draws every brand at full alpha. selected 2 draws row 2 at 1 and
        // all the others at 0.4.
        holder.brand.alpha = if (selected == -1 || selected == position) 1f else 0.4f

        holder.itemView.setOnClickListener {
            // Position is read at tap time. Taps on rows being removed or laid out are ignored.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                listener.onSelectBrand(options[current])
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val brand: CreditCardBrandView = view.findViewById(R.id.checkout_add_card_brand_view)
    }
}
