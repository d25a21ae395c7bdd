/*
 * Returns the SimpleRatingBar with id product_rating_bar_overall from the given item view,
 * searching the hierarchy again on each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import com.iarcuschin.simpleratingbar.SimpleRatingBar

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderRatingBar(private val view: View) : Function0<SimpleRatingBar> {
    override fun invoke(): SimpleRatingBar {
        return view.findViewById(R.id.product_rating_bar_overall)
    }
}
