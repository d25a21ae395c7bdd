/*
 * Returns the rating container as a plain View, looked up by product_rating_overall_container
 * rather than an adapter_grid_product id.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderLayoutRating(private val view: View) : Function0<View> {
    override fun invoke(): View {
        return view.findViewById(R.id.product_rating_overall_container)
    }
}
