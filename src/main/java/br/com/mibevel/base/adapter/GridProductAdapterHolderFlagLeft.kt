/*
 * Returns the left flag ImageView found by id in the given item view, repeating the findViewById
 * lookup on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View
import android.widget.ImageView

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderFlagLeft(private val view: View) : Function0<ImageView> {
    override fun invoke(): ImageView {
        return view.findViewById(R.id.adapter_grid_product_flag_left)
    }
}
