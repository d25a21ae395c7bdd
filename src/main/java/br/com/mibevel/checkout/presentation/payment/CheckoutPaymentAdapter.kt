/*
 * Binds payment options into rows of a RecyclerView. Reassigning options redraws every row, and
 * each bind shows or hides the icon, description and card lines depending on whether there is
 * anything to show. A selected option lists the last digits of the cards that cardController holds
 * at bind time. Clicks on enabled rows go to the Listener, and the adapter never changes an
 * option's isSelected itself, so the checked state changes only when a new list is assigned.
 */
package br.com.mibevel.checkout.presentation.payment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

/**
 * One row per payment option. A selected card option also shows the last digits of the cards
 * chosen for it.
 */
class CheckoutPaymentAdapter(
        private val cardController: CardController,
        private val listener: Listener
) : RecyclerView.Adapter<CheckoutPaymentAdapter.Holder>() {

    interface Listener {
        fun onOptionClick(option: PaymentOptionViewModel)
    }

    /**
     * The setter is the only place this adapter redraws, so changed flags on the options appear
     * only after a list is assigned again.
     */
    var options: List<PaymentOptionViewModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_payment_option, parent, false))
    }

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(options[position])
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.checkout_payment_option_icon)
        private val name: TextView = view.findViewById(R.id.checkout_payment_option_name)
        private val description: TextView = view.findViewById(R.id.checkout_payment_option_description)
        private val cards: TextView = view.findViewById(R.id.checkout_payment_option_cards)
        private val check: RadioButton = view.findViewById(R.id.checkout_payment_option_check)

        fun bind(option: PaymentOptionViewModel) {
            if (option.icon == null) {
                icon.gone()
            } else {
                icon.visible()
                icon.setImageDrawable(option.icon)
            }

            name.text = option.name

            if (option.description.isNullOrEmpty()) {
                description.gone()
            } else {
                description.visible()
                description.text = option.description
            }

            // Card slots 0 until requireCard are read from cardController, and mapNotNull drops
            // empty slots and cards without lastNumbers. For example, requireCard 2 with only slot
            // 0 filled gives one line, and requireCard 0 gives none, which hides the cards view.
            val lastNumbers = if (option.isSelected) {
                (0 until option.requireCard).mapNotNull { cardController.getCard(it)?.lastNumbers }
            } else {
                emptyList()
            }
            if (lastNumbers.isEmpty()) {
                cards.gone()
            } else {
                cards.visible()
                cards.text = lastNumbers.joinToString("\n") {
                    itemView.context.getString(R.string.label_checkout_payment_option_card_last_numbers, it)
                }
            }

            check.isChecked = option.isSelected

            // A disabled option (e.g. when gift cards pay the whole cart) stays listed but greyed.
            itemView.isEnabled = option.isEnabled
            itemView.alpha = if (option.isEnabled) 1f else 0.5f
            // A null listener is set for disabled rows because holders are recycled, and a row
            // that was enabled before would otherwise keep its old click handler.
            itemView.setOnClickListener(if (option.isEnabled) View.OnClickListener { listener.onOptionClick(option) } else null)
        }
    }
}
