/*
 * Returns the more-buttons container as a plain View found by id in the given item view, searched
 * again on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderMoreButtons(private val view: View) : Function0<View> {
    override fun invoke(): View {
        return view.findViewById(R.id.adapter_grid_product_more_buttons)
    }
}
