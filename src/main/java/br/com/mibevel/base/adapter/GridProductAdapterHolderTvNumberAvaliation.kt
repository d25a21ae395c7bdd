/*
 * Returns the TextView with id product_number_avaliation from the given item view, repeating the
 * findViewById lookup on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View
import android.widget.TextView

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderTvNumberAvaliation(private val view: View) : Function0<TextView> {
    override fun invoke(): TextView {
        return view.findViewById(R.id.product_number_avaliation)
    }
}
