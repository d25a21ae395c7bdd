/*
 * Displays cart items that cannot be bought. A caller passes the list to
 * setUnavailableProductsList, which shows or hides the list, count label and remove button and
 * picks the description text. setRemoveProductsButtonClickListener forwards the button's click
 * handling. Every child view comes from the layout inflated in init.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.UnavailableProductsAdapter
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelInformationView

class MibevelUnavailableProductsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each child is looked up on its first use, which comes after init has inflated the layout
     * into this view.
     */
    private val informationView: MibevelInformationView by lazy {
        findViewById<MibevelInformationView>(R.id.widget_products_unavailable_information_view)
    }

    private val productsList: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.widget_products_unavailable_list)
    }

    private val productsListSize: TextView by lazy {
        findViewById<TextView>(R.id.widget_products_unavailable_products_size)
    }

    private val removeProductButton: MibevelButton by lazy {
        findViewById<MibevelButton>(R.id.widget_products_unavailable_remove_product_button)
    }

    private lateinit var productsAdapter: UnavailableProductsAdapter

    init {
        View.inflate(context, R.layout.widget_products_unavailable, this)
    }

    fun setUnavailableProductsList(list: List<CartItem>) {
        // With an empty list, only the information view stays visible, and it shows the text for
        // all products being unavailable.
        if (list.isEmpty()) {
            productsList.gone()
            productsListSize.gone()
            removeProductButton.gone()
            informationView.setDescription(informationView.context.getString(R.string.unavailable_all_products_text))
        } else {
            productsList.visible()
            productsListSize.visible()
            removeProductButton.visible()
            informationView.setDescription(informationView.context.getString(R.string.unavailable_product_text))

            // Each call builds a fresh adapter and layout manager, so the earlier list is
            // replaced, not merged.
            productsAdapter = UnavailableProductsAdapter(list)
            productsList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            productsList.adapter = productsAdapter

            // list.size is both the plural quantity and the format argument, so three items pick
            // the plural form for 3 and insert "3".
            val plurals = context.resources.getQuantityString(R.plurals.quantity_products_unavailable, list.size, list.size)
            productsListSize.text = plurals
        }
    }

    /**
     * The listener is handed straight to the button, so a later call replaces the earlier one.
     */
    fun setRemoveProductsButtonClickListener(listener: View.OnClickListener?) {
        removeProductButton.setOnClickListener(listener)
    }

}
