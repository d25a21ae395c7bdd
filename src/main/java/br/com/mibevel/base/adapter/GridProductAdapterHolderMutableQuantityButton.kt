/*
 * Returns the MutableQuantityButton with id adapter_grid_product_cart_quantity from the given item
 * view; every invoke repeats the findViewById search.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.widget.MutableQuantityButton

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderMutableQuantityButton(private val view: View) : Function0<MutableQuantityButton> {
    override fun invoke(): MutableQuantityButton {
        return view.findViewById(R.id.adapter_grid_product_cart_quantity)
    }
}
