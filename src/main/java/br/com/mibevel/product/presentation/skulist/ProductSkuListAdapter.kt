/*
 * Shows each (quantity, Sku) pair as a SmallProductView row. Rows stay empty until setItems
 * supplies a list, and each call to setItems replaces the list and redraws every row. A quantity
 * change in a row is passed to Listener together with the row's current adapter position. The row
 * label comes from the product's first ordered variation, then the SKU name, then the product
 * name.
 */
package br.com.mibevel.product.presentation.skulist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.product.R
import br.com.mibevel.product.widget.SmallProductView
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

class ProductSkuListAdapter(private val product: Product, private val listener: Listener) : RecyclerView.Adapter<ProductSkuListAdapter.Holder>() {
    private var items: List<Pair<Int, Sku>> = listOf()

    init {
        // Sorts the shared Product's OrderedVarations in place once, so firstOrNull during binding
        // always picks the first entry in sorted order.
        product.OrderedVarations?.sort()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return ProductSkuListAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_product_sku_list, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]

        holder.product.setProduct(product, item.second)
        // Prefer the value of the first ordered variation, then the SKU name, then the product name
        holder.product.setProductName(item.second.variations?.let {
            // For example, if the first ordered variation is named "Color" and this SKU maps
            // "Color" to ["Red"], the row shows "Red". A missing key or an empty list falls back
            // to the SKU name.
            it[product.OrderedVarations?.firstOrNull()?.name ?: ""]?.firstOrNull() ?: item.second.name
        } ?: item.second.name ?: product.name)
        holder.product.setQuantity(item.first)
        // A new listener is set on every bind and replaces the one left by the row's previous
        // item. The add click does nothing here.
        holder.product.listener = (object : SmallProductView.Listener {
            override fun onAddProductClick() {

            }

            override fun onChangeQuantity(quantity: Int) {
                // The adapter position is read at click time, so it follows the row if it has
                // moved since binding.
                listener.onChangeQuantity(holder.adapterPosition, quantity)
            }
        })
    }

    fun setItems(items: List<Pair<Int, Sku>>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Resolved lazily, but the holder's init reads it at once, so the lookup happens during
         * construction.
         */
        val product: SmallProductView by lazy { view.findViewById(R.id.product_sku_detail) as SmallProductView }

        init {
            product.addToCartQuantityButton.setChangeDelayMillis(1)
            product.setButtonText(product.context.getString(R.string.add))
        }
    }

    interface Listener {
        fun onChangeQuantity(position: Int, quantity: Int)
    }
}
