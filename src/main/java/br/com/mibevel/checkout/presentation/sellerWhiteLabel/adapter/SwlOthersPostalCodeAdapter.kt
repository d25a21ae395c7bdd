/*
 * Lists the stores of a postal code range, each with a radio button, a name and an address built
 * only from the parts that are present. The adapter keeps no selection of its own: the checked row
 * is the store whose isDefaultStore is true, and setSelect rewrites that flag across the list. A
 * row click only reports the store and its current position to the Listener, so the radio button
 * changes only after setSelect runs.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel

/**
 * Stores of a postal-code range to choose from; the chosen one is the store flagged isDefaultStore.
 */
class SwlOthersPostalCodeAdapter(private val listener: Listener) : RecyclerView.Adapter<SwlOthersPostalCodeAdapter.Holder>() {

    interface Listener {
        fun onChooseStore(storeSwlModel: StoreSwlModel, position: Int)
    }

    private var stores: List<StoreSwlModel> = emptyList()

    fun setOthersPostalCodeSwl(stores: List<StoreSwlModel>) {
        this.stores = stores
        notifyDataSetChanged()
    }

    /**
     * Flags the store at position as the chosen one and clears the flag on the others.
     */
    fun setSelect(position: Int, stores: List<StoreSwlModel>?) {
        // A null list keeps the current stores and only moves the flag. A position outside the
        // list clears every flag, so no row is checked.
        stores?.let { this.stores = it }
        this.stores.forEachIndexed { index, store -> store.isDefaultStore = index == position }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_swl_others_postal_code_store, parent, false))
    }

    override fun getItemCount(): Int = stores.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val store = stores[position]

        holder.name.text = store.storeName
        // Street and number, then neighbourhood, city and state, leaving out the missing parts.
        holder.address.text = listOf(
                listOfNotNull(store.storeStreet, store.storeNumber).filter { it.isNotEmpty() }.joinToString(", "),
                store.storeNeighbourhood,
                listOfNotNull(store.storeCity, store.storeUf).filter { it.isNotEmpty() }.joinToString(" - ")
        ).filter { !it.isNullOrEmpty() }.joinToString(", ")
        // isDefaultStore may be null, and null counts as not chosen.
        holder.check.isChecked = store.isDefaultStore == true

        holder.itemView.setOnClickListener {
            // The position is read at click time rather than taken from the bind, because rows can
            // move after binding. NO_POSITION occurs while the holder is being removed or the list
            // is being redrawn.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                listener.onChooseStore(stores[current], current)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: RadioButton = view.findViewById(R.id.swl_others_postal_code_store_check)
        val name: TextView = view.findViewById(R.id.swl_others_postal_code_store_name)
        val address: TextView = view.findViewById(R.id.swl_others_postal_code_store_address)
    }
}
