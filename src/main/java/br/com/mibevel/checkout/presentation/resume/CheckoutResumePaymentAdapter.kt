/*
 * Builds the resume step's payment rows step by step: addPayment and addGiftCards append to one
 * row list and redraw it, and nothing here removes rows, so every call adds rows even for a
 * payment added before. Option rows keep the card and installment read when they were added.
 * Binding shows the card's last digits or else the option description, plus the installment unless
 * hideInstallments is set. Gift rows show caption, redemption code and formatted value.
 */
package br.com.mibevel.checkout.presentation.resume

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper

/**
 * Payment summary of the resume step: one row per card of a card option, one row for any other
 * option, and one row per gift card.
 */
class CheckoutResumePaymentAdapter(
        private val cardController: CardController,
        private val hideInstallments: Boolean
) : RecyclerView.Adapter<CheckoutResumePaymentAdapter.Holder>() {

    /**
     * Rows are snapshots, so later changes in cardController or in an option's methods do not
     * reach rows already in the list.
     */
    private sealed class Row {
        class Option(val option: PaymentOptionViewModel, val card: CreditCard?, val installment: Installment?) : Row()
        class Gift(val card: GiftCard) : Row()
    }

    private val rows = mutableListOf<Row>()

    fun addPayment(payment: PaymentOptionViewModel) {
        if (payment.requireCard > 0) {
            // The option's methods follow the order of the cart's selected methods, as do the card
            // slots.
            for (i in 0 until payment.requireCard) {
                // Slot i pairs card i with the installment of method i. With requireCard 2 and one
                // method, the second row gets its card but a null installment, so it shows no
                // value. getOrNull keeps a shorter methods list from throwing.
                rows.add(Row.Option(payment, cardController.getCard(i), payment.methods.getOrNull(i)?.method?.selectedInstallment))
            }
        } else {
            // Options without cards take the single method's installment, and a null method gives
            // a row without a value.
            rows.add(Row.Option(payment, null, payment.method?.selectedInstallment))
        }
        notifyDataSetChanged()
    }

    fun addGiftCards(cards: List<GiftCard>) {
        cards.forEach { rows.add(Row.Gift(it)) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_resume_payment, parent, false))
    }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val row = rows[position]) {
            is Row.Option -> bindOption(holder, row)
            is Row.Gift -> bindGift(holder, row)
        }
    }

    private fun bindOption(holder: Holder, row: Row.Option) {
        val context = holder.itemView.context
        val option = row.option

        if (option.icon == null) {
            holder.icon.gone()
        } else {
            holder.icon.visible()
            holder.icon.setImageDrawable(option.icon)
        }

        holder.title.text = option.name

        val text = if (row.card != null) {
            // A card without lastNumbers still formats the label with an empty string, so the row
            // shows the label text instead of being hidden.
            context.getString(R.string.label_checkout_payment_option_card_last_numbers, row.card.lastNumbers ?: "")
        } else {
            option.description
        }
        setText(holder.description, text)

        // Passing null hides the value view through setText.
        setText(holder.value, if (hideInstallments || row.installment == null) null
        else InstallmentHelper.getFormattedInstallment(context, row.installment))
    }

    private fun bindGift(holder: Holder, row: Row.Gift) {
        holder.icon.gone()
        // Without a caption the redemption code becomes the title, so it then appears as both
        // title and description.
        holder.title.text = row.card.caption ?: row.card.redemptionCode
        setText(holder.description, row.card.redemptionCode)
        setText(holder.value, PriceFormatter.format(row.card.value))
    }

    /**
     * Every view is set to shown or hidden on each bind because holders are recycled between
     * option and gift rows.
     */
    private fun setText(view: TextView, text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            view.gone()
        } else {
            view.visible()
            view.text = text
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.checkout_resume_payment_icon)
        val title: TextView = view.findViewById(R.id.checkout_resume_payment_title)
        val description: TextView = view.findViewById(R.id.checkout_resume_payment_description)
        val value: TextView = view.findViewById(R.id.checkout_resume_payment_value)
    }
}
