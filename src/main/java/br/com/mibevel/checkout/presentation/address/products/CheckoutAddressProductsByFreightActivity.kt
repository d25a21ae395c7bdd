/*
 * Opens from an intent carrying a seller group or a freight group as Gson JSON, and lists the
 * products it resolves to. onCreate picks the seller extra when present, otherwise the group
 * extra. Any failure to read it leaves products null and closes the screen at once. The product
 * list is fixed at creation, and ProductAdapter binds each item to a MibevelCartProductView.
 */
package br.com.mibevel.checkout.presentation.address.products

import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.MibevelBaseActivity

import com.google.gson.Gson

/**
 * Lists the products of a freight group (those with its chosen freight) or of a seller (all of
 * them).
 */
class CheckoutAddressProductsByFreightActivity : MibevelBaseActivity() {

    companion object {
        /**
         * Intent extra keys. Each one holds a JSON string of its model.
         */
        const val EXTRA_FREIGHT_BY_GROUP = "ExtraFreightByGroup"
        const val EXTRA_FREIGHT_BY_SELLER = "ExtraFreightBySeller"
    }

    /**
     * Lazy so the lookup happens after setContentView. Reading it earlier would find no view.
     */
    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.checkout_address_products_by_freight_list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_address_products_by_freight)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_activity_checkout_address_products_by_freight)

        // A missing extra reads as "", which Gson turns into null; malformed JSON is null too.
        val products: List<CartItem>? = try {
            when {
                // The seller extra wins when both are present. A seller group lists all its
                // products, not only those with a chosen freight.
                intent.hasExtra(EXTRA_FREIGHT_BY_SELLER) ->
                    Gson().fromJson(intent.getStringExtra(EXTRA_FREIGHT_BY_SELLER) ?: "", FreightBySellerV2::class.java)?.products
                else ->
                    Gson().fromJson(intent.getStringExtra(EXTRA_FREIGHT_BY_GROUP) ?: "", FreightByGroup::class.java)?.getProductsWithSelectedFreight()
            }
        } catch (e: Exception) {
            null
        }

        // finish and return, so no list is set up without data.
        if (products == null) {
            finish()
            return
        }

        list.layoutManager = LinearLayoutManager(context)
        // An empty product list is accepted and shows no rows.
        list.adapter = ProductAdapter(products)
    }

    private class ProductAdapter(private val products: List<CartItem>) : RecyclerView.Adapter<ProductAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = MibevelCartProductView(parent.context)
            // Built in code, so each row gets full width and content height.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return Holder(view)
        }

        override fun getItemCount(): Int = products.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.product.setCartProduct(products[position])
        }

        class Holder(val product: MibevelCartProductView) : RecyclerView.ViewHolder(product)
    }
}
