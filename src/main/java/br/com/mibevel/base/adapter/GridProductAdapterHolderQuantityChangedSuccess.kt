/*
 * Both invoke and notifyQuantityChanged tell the holder's adapter to rebind the item at the
 * holder's adapterPosition, redrawing that one row.
 */
package br.com.mibevel.base.adapter

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderQuantityChangedSuccess(private val holder: GridProductAdapter.Holder) : Function0<Unit> {
    override fun invoke() {
        this.notifyQuantityChanged()
    }

    fun notifyQuantityChanged() {
        holder.adapter.notifyItemChanged(holder.adapterPosition)
    }
}
