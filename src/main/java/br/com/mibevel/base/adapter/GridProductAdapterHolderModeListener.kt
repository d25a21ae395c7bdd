/*
 * Hides the add-list button in quantity mode; out of it, shows the button only if the adapter has
 * a shopping list, else leaves its visibility unchanged.
 */
package br.com.mibevel.base.adapter

import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MutableQuantityButton

class GridProductAdapterHolderModeListener(private val holder: GridProductAdapter.Holder) : MutableQuantityButton.OnModeChanged {
    override fun onModeChanged(quantityMode: Boolean) {
        when {
            quantityMode -> holder.addList.gone()
            holder.adapter.hasShoppingList -> holder.addList.visible()
        }
    }
}
