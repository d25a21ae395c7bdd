/*
 * Returns the add-to-cart MibevelButton from the given item view, searching its hierarchy for the
 * id again on each invoke call.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.widget.MibevelButton

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderAddCart(private val view: View) : Function0<MibevelButton> {
    override fun invoke(): MibevelButton {
        return view.findViewById(R.id.adapter_grid_product_add_cart)
    }
}
