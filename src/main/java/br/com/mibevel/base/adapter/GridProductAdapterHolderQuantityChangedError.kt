/*
 * Invoking, like calling notifyQuantityChanged directly, makes the holder's adapter rebind the row
 * at the holder's current adapter position.
 */
package br.com.mibevel.base.adapter

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderQuantityChangedError(private val holder: GridProductAdapter.Holder) : Function0<Unit> {
    override fun invoke() {
        this.notifyQuantityChanged()
    }

    fun notifyQuantityChanged() {
        holder.adapter.notifyItemChanged(holder.adapterPosition)
    }
}
