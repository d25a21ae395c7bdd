/*
 * Returns the product ResizableImageView found by id in the given item view, repeating the
 * findViewById lookup on each invoke call.
 */
package br.com.mibevel.base.adapter

import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.ResizableImageView

import kotlin.jvm.functions.Function0

internal class GridProductAdapterHolderImage(private val view: View) : Function0<ResizableImageView> {
    override fun invoke(): ResizableImageView {
        return view.findViewById(R.id.adapter_grid_product_image)
    }
}
