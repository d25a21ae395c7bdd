/*
 * Returns the MibevelDiscountLayout found by id in the given item view; every invoke searches the
 * view hierarchy again rather than keeping a reference.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelDiscountLayout

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderDiscountLayout(private val view: View) : Function0<MibevelDiscountLayout> {
    override fun invoke(): MibevelDiscountLayout {
        return view.findViewById(R.id.adapter_grid_product_discount_layout)
    }
}
