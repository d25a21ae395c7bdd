/*
 * Renders a list of strings as rows, each inflated from item_subscription_pay_day and holding a
 * text and a radio button. Callers replace the whole data set through setPaydayList, which
 * triggers a full rebind. Each row only gets its text: the radio button is looked up but is never
 * set, so no row shows a selection.
 */
package br.com.mibevel.subscription.presentation.payday

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.widget.MibevelRadioButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

class SubscriptionChoosePayDayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

   private var items: List<String> = emptyList()

   /**
    * Every view type gets a Holder, so the type check in onBindViewHolder always passes.
    */
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return LayoutInflater.from(parent.context)
         .inflate(R.layout.item_subscription_pay_day, parent, false)
         .let { view -> Holder(view) }
   }

   /**
    * Returns the list size, which is 0 for an empty list.
    */
   override fun getItemCount(): Int {
     return if (items.isNotEmpty()) items.size
     else 0
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is Holder) {
         holder.bind(items[position])
      }
   }

   /**
    * Keeps the caller's list as given rather than a copy, and notifyDataSetChanged redraws every
    * row.
    */
   fun setPaydayList(items: List<String>) {
      this.items = items
      notifyDataSetChanged()
   }

   class Holder(view: View) : RecyclerView.ViewHolder(view) {

      private val tvPayDay: MibevelTextView = view.findViewById(R.id.item_subscription_pay_day_text)
      private val rbSelected: MibevelRadioButton = view.findViewById(R.id.item_subscription_pay_day_radio_button)

      fun bind(payday: String) {
         tvPayDay.text = payday
      }
   }

}
