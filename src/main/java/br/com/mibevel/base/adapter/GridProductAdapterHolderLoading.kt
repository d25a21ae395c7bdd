/*
 * Returns the view with id loading from the given item view as a plain View, searched again on
 * each invoke.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderLoading(private val view: View) : Function0<View> {
    override fun invoke(): View {
        return view.findViewById(R.id.loading)
    }
}
