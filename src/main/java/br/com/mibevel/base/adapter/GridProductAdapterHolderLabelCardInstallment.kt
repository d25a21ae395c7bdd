/*
 * Returns the MibevelTextView with id adapter_grid_product_installment_card from the given item
 * view, searching the hierarchy again on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.widget.MibevelTextView

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderLabelCardInstallment(private val view: View) : Function0<MibevelTextView> {
    override fun invoke(): MibevelTextView {
        return view.findViewById(R.id.adapter_grid_product_installment_card)
    }
}
