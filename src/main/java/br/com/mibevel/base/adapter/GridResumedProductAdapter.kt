package br.com.mibevel.base.adapter

import android.view.ViewGroup

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.provider.model.Product

/**
 * The compact variant of the product cards, for related-product strips: image, name and price,
 * opening the product on click.
 */
class GridResumedProductAdapter(
    listener: GridProductListener,
    products: List<Product>,
    display: DisplayEnum,
    orientation: GridOrientation
) : GridProductAdapter(listener, products, display, orientation) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(inflateCard(parent, R.layout.item_grid_resumed_product, R.dimen.grid_resumed_product_horizontal_width), this)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.setResumedProduct(products[position])
    }
}
