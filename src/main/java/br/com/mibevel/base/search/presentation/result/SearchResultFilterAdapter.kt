/*
 * Shows the active search filters as text rows, one per facet item. Facets of type 12 are rendered
 * through rating strings when their name parses as an integer.
 */
package br.com.mibevel.base.search.presentation.result

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.utils.ui.extensions.inflate

class SearchResultFilterAdapter : RecyclerView.Adapter<SearchResultFilterAdapter.Holder>() {

    var filters: List<FacetItem> = listOf()
        set(value) {
            field = value
            // Every row is redrawn because no diff is computed; without this call, the list would
            // keep showing the old items.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflate(R.layout.adapter_filter_products, parent))

    override fun getItemCount() = filters.count()

    override fun onBindViewHolder(holder: Holder, position: Int) {
        with(filters[position]) {
            // Type 12 facets carry a rating count as their name
            if (type == 12) {
                val evaluation = name?.toIntOrNull()

                // For example, name "3" gives the plural evaluation text for 3, "0" or "-1" gives
                // the no-evaluation text, and "abc" is shown unchanged.
                holder.title.text = when {
                    evaluation == null -> name
                    evaluation <= 0 -> holder.title.context.getString(R.string.facet_none_evaluation)
                    else -> holder.title.resources.getQuantityString(R.plurals.facet_evaluation, evaluation, evaluation)
                }
            } else {
                holder.title.text = name
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up on first access and then reused for the holder's lifetime.
         */
        val title: TextView by lazy { view.findViewById<TextView>(R.id.adapter_filter_products) }
    }

}
