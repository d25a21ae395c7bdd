/*
 * Returns the favorite CheckBox found by id in the given item view, repeating the findViewById
 * lookup on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View
import android.widget.CheckBox

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderFavorite(private val view: View) : Function0<CheckBox> {
    override fun invoke(): CheckBox {
        return view.findViewById(R.id.adapter_grid_product_favorite)
    }
}
