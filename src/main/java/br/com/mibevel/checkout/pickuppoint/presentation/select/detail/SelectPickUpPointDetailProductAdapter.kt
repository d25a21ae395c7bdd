/*
 * Shows a fixed list of cart items, each bound to a MibevelCartProductView made in code.
 * setProducts swaps the whole list and redraws every row.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select.detail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.model.CartItem

/**
 * Products of the group; the cart product view itself flags the ones the pickup point cannot take.
 */
class SelectPickUpPointDetailProductAdapter : RecyclerView.Adapter<SelectPickUpPointDetailProductAdapter.Holder>() {

    private var products: List<CartItem> = emptyList()

    fun setProducts(products: List<CartItem>) {
        this.products = products
        // Redraws every row. There is no per-item change tracking, so any change to the list needs
        // a full setProducts call.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = MibevelCartProductView(parent.context)
        // The view is built in code rather than inflated, so it gets explicit params: full width,
        // with height from its content.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.product.setCartProduct(products[position])
    }

    class Holder(val product: MibevelCartProductView) : RecyclerView.ViewHolder(product)
}
