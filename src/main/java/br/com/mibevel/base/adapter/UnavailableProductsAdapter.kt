/*
 * Fills one item_unavailable_product row per CartItem from a list fixed at construction. Rows have
 * no click handling, and the list is only read, never changed here.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.px

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Read-only rows for the cart items that cannot be delivered to the chosen address: image, name
 * and quantity.
 */
class UnavailableProductsAdapter(private val items: List<CartItem>) :
    RecyclerView.Adapter<UnavailableProductsAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_unavailable_product, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val resources = holder.itemView.resources

        holder.name.text = item.name
        // getQuantityString picks the plural form by item.quantity and also formats that number
        // into the text, so 1 and 3 can get different wordings.
        holder.quantity.text = resources.getQuantityString(R.plurals.unavailable_product_quantity, item.quantity, item.quantity)

        // The URL is requested at 64 by 64 dp, converted to pixels. A null image makes the model
        // null, and with only a placeholder set, the placeholder stays shown.
        Glide.with(holder.image)
            .load(item.image?.getUrl(64.px, 64.px))
            .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
            .into(holder.image)
    }

    override fun getItemCount() = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.unavailable_product_image)
        val name: TextView = view.findViewById(R.id.unavailable_product_name)
        val quantity: TextView = view.findViewById(R.id.unavailable_product_quantity)
    }
}
