/*
 * Returns the GridProductColorsView found by id in the given item view; every invoke searches the
 * view hierarchy again rather than keeping a reference.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.product.widget.GridProductColorsView

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderColorsView(private val view: View) : Function0<GridProductColorsView> {
    override fun invoke(): GridProductColorsView {
        return view.findViewById(R.id.adapter_grid_product_colors)
    }
}
