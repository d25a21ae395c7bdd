/*
 * Returns the MibevelTextView with id adapter_grid_product_slip_direct from the given item view;
 * every invoke repeats the findViewById search from scratch.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.widget.MibevelTextView

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderSlipSpecialPrice(private val view: View) : Function0<MibevelTextView> {
    override fun invoke(): MibevelTextView {
        return view.findViewById(R.id.adapter_grid_product_slip_direct)
    }
}
