/*
 * Returns the discount TextView found by id in the given item view, repeating the findViewById
 * lookup on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View
import android.widget.TextView

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderDiscount(private val view: View) : Function0<TextView> {
    override fun invoke(): TextView {
        return view.findViewById(R.id.adapter_grid_product_discount)
    }
}
