/*
 * Feeds the subscription list: each DTOSubscriptionGroup becomes a row showing product count,
 * delivery frequency, next payment date and status, followed by a single footer row. The view type
 * is chosen from the position, so the footer sits after the last item, and onCreateViewHolder
 * inflates a separate layout for it. Row and footer taps go to the Listener, which the activity
 * implements. setSubscriptions replaces the whole list and redraws every row.
 */
package br.com.mibevel.subscription.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter

class SubscriptionListAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_FOOTER = 1
    }

    private var items: List<DTOSubscriptionGroup> = emptyList()

    public interface Listener {
        fun onClickItem(item: DTOSubscriptionGroup)
        fun onClickReadMore()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == TYPE_FOOTER) {
            Footer(inflater.inflate(R.layout.adapter_subscription_list_footer, parent, false))
        } else {
            Subscription(inflater.inflate(R.layout.adapter_subscription_list, parent, false))
        }
    }

    // One extra position for the read-more footer.
    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 3 items getItemCount returns 4, positions 0 to 2 are items and position 3
        // is the footer; with no items only the footer remains.
        return if (position >= items.size) {
            TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer has no data to bind, only the read-more click.
        if (holder is Footer) {
            holder.itemView.setOnClickListener {
                listener.onClickReadMore()
            }

            return
        }

        if (holder !is Subscription) return
        val item = items[position]

        // Null products count as none; with 2 products the count 2 is passed both to pick the
        // plural form and to fill it in.
        val products = item.products ?: emptyList()
        holder.products.text = if (products.isEmpty()) {
            holder.products.context.getString(R.string.quantity_products_zero)
        } else {
            holder.products.context.resources.getQuantityString(R.plurals.quantity_products, products.size, products.size)
        }

        // The title is written when the plan has a frequency and cleared otherwise.
        holder.title.text = item.plan?.frequency?.let {
            // The frequency name is lowercased before it goes into the label; a null name is
            // passed on as null.
            holder.title.context.getString(R.string.label_subscription_delivery_at, it.name?.lowercase())
        } ?: ""

        val schedule = item.schedule
        // A null schedule or null next date becomes an empty string for the formatter.
        val date = schedule?.next ?: ""
        val formatDate = DateFormatter.format(holder.payment.context, date, DateFormatter.Type.DATE_ONLY)
        // An empty formatted date leaves the text empty and hides the payment line; otherwise it
        // is wrapped in the next-payment label and shown.
        holder.payment.text = if (formatDate.isEmpty()) {
            formatDate
        } else {
            holder.payment.context.getString(R.string.label_subscription_next_payment_at, formatDate)
        }
        if (formatDate.isEmpty()) {
            holder.payment.gone()
        } else {
            holder.payment.visible()
        }

        when (item.status) {
            DTOSubscriptionGroup.Status.ACTIVE -> {
                holder.status.text = ""
            }
            DTOSubscriptionGroup.Status.CANCELED -> {
                // A canceled subscription hides the payment line even when a date was just made
                // visible above.
                holder.payment.gone()
                holder.status.setText(R.string.label_subscription_status_canceled)
                holder.status.setTextColor(ContextCompat.getColor(holder.status.context, R.color.subscription_canceled_color))
            }
            DTOSubscriptionGroup.Status.PAUSED -> {
                holder.status.setText(R.string.label_subscription_status_paused)
                holder.status.setTextColor(ContextCompat.getColor(holder.status.context, R.color.subscription_paused_color))
            }
            else -> {
            }
        }

        // The listener gets the item captured at bind time, so a tap reports the row as it was
        // last bound.
        holder.itemView.setOnClickListener {
            listener.onClickItem(item)
        }
    }

    fun setSubscriptions(items: List<DTOSubscriptionGroup>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Footer(view: View) : RecyclerView.ViewHolder(view)

    class Subscription(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder on first use; the !! throws if the inflated
         * layout lacks the id.
         */
        val title by lazy { view.findViewById<TextView>(R.id.subscription_item_title)!! }
        val products by lazy { view.findViewById<TextView>(R.id.subscription_item_products)!! }
        val status by lazy { view.findViewById<TextView>(R.id.subscription_item_status)!! }
        val payment by lazy { view.findViewById<TextView>(R.id.subscription_item_next_payment)!! }
    }
}
