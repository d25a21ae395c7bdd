/*
 * Returns the add-to-list Button found by id in the given item view; each invoke repeats the
 * search, and nothing is cached here.
 */
package br.com.mibevel.base.adapter

import android.view.View
import android.widget.Button

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderAddList(private val view: View) : Function0<Button> {
    override fun invoke(): Button {
        return view.findViewById(R.id.adapter_grid_product_add_list)
    }
}
