/*
 * Shows one swipeable credit card page per entry in cards, inflating each page on demand and
 * filling its card view with the shared payment manager, the optional mask and the card itself.
 * Cards without an account id show an edit control, and tapping them reports the card and a
 * derived index through editCardCall. Assigning a new list calls notifyDataSetChanged, and because
 * getItemPosition always answers POSITION_NONE, every page is destroyed and rebuilt from the new
 * list rather than reused.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class CheckoutChooseCardAdapter(
        private val paymentManager: CheckoutPaymentManager,
        private val editCardCall: (card: PaymentCardOptionViewModel, index: Int) -> Unit)
    : PagerAdapter() {

    var cards: List<PaymentCardOptionViewModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return cards.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.adapter_checkout_choose_card, container, false)
        val creditCardView = view.findViewById<CreditCardView>(R.id.my_cards_card_view)
        val card = cards[position]

        creditCardView.paymentManager = paymentManager

        card.mask?.let { creditCardView.mask = it }
        creditCardView.setCard(card.card)

        // Worked example: with cards at positions 0 and 1 having an account id, a tap on position
        // 3 passes 3 - 2 = 1 to editCardCall.
        if (card.card.accountId == null) {
            creditCardView.edit.visible()
            // Index among the cards without an account id
            creditCardView.setOnClickListener { editCardCall(card, position - cards.count { it.card.accountId != null }) }
        } else {
            creditCardView.edit.gone()
        }

        view.tag = position
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged, so a
        // card whose data changed at the same position is still redrawn.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the inflated view itself as
        // the page key.
        return view === `object`
    }

}
