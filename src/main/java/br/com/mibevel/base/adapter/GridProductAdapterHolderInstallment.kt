/*
 * Returns the installment MibevelTextView found by id in the given item view; every invoke
 * searches the view hierarchy again from scratch.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.widget.MibevelTextView

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderInstallment(private val view: View) : Function0<MibevelTextView> {
    override fun invoke(): MibevelTextView {
        return view.findViewById(R.id.adapter_grid_product_installment)
    }
}
