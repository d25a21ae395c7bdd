/*
 * Backs a search screen's autocomplete list, with result rows (products or plain suggestions) at
 * the top and a titled block of tips below. Callers replace each part on its own:
 * setResultProducts and setResultTexts swap the type 0 rows and put the new ones at the front,
 * while setSeparatedTexts swaps the title and tip rows and appends the new ones at the end.
 * Because of this, results stay above tips whatever order the calls come in. getItemViewType maps
 * each entry to one of three view types, and onCreateViewHolder builds the matching holder, using
 * a product row with cart controls only when a store flag enables it. Holders get their data
 * through SearchAutoCompleteView.setSac, and product holders also get the grid listener for clicks
 * and cart calls.
 */
package br.com.mibevel.base.search.presentation.search

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.product.widget.SmallProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchAutoComplete
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import com.bumptech.glide.Glide

class SearchAdapter(private val listener: Listener, private val gridListener: GridProductListener) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Read from store config once, on first use. It then decides the layout and holder for every
     * product row this adapter creates, so a later config change has no effect on this adapter.
     */
    private val isAddProductEnabled by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.enableAddProductInSearchScreen)
    }

    /**
     * Receives clicks on text rows, together with that row's text.
     */
    interface Listener {

        fun onClickText(text: String)

    }

    /**
     * Implemented by every holder this adapter creates, and onBindViewHolder passes row data only
     * through this interface.
     */
    interface SearchAutoCompleteView {

        fun setSac(sac: SearchAutoComplete, listener: Listener)

    }

    companion object {
        /**
         * Kept in the companion, so the flag is read once per process and shared by all adapters.
         * It is checked both when a holder is created and when a product is bound.
         */
        private val isShowProductImageEnabled by lazy {
            StoreConfig.getBoolean(ConfigurationEnum.shouldShowProductImageAtAutoComplete)
        }
        /**
         * These view-type codes are separate from the item type numbers stored on
         * SearchAutoComplete: item type 0 can map to either TYPE_PRODUCT or TYPE_TEXT.
         */
        const val TYPE_SEPARATOR = 0
        const val TYPE_PRODUCT = 1
        const val TYPE_TEXT = 2
    }

    /**
     * Kept in this order: type 0 results first, then one type 2 title, then type 1 tips.
     */
    private val items = mutableListOf<SearchAutoComplete>()
    internal val thread = HandlerThread(javaClass.simpleName)

    /**
     * The thread is started once per adapter and shared by every FullProductHolder for
     * cart-quantity lookups off the main thread. The screen quits it when it is destroyed.
     */
    init {
        thread.start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType only returns the three codes below, so the else branch is reached only
        // by an unknown code.
        return when (viewType) {
            TYPE_SEPARATOR -> {
                val view = inflater.inflate(R.layout.adapter_search_auto_complete_section, parent, false)
                SeparatorHolder(view)
            }
            TYPE_PRODUCT -> {
                if (isAddProductEnabled) {
                    val view = inflater.inflate(R.layout.adapter_search_product, parent, false)
                    FullProductHolder(view, thread)
                } else {
                    val view = inflater.inflate(R.layout.adapter_search_auto_complete_simple_product, parent, false)
                    SimpleProductHolder(view)
                }
            }
            TYPE_TEXT -> {
                // Text rows reuse the simple product layout, and TextHolder hides its image view.
                val view = inflater.inflate(R.layout.adapter_search_auto_complete_simple_product, parent, false)
                TextHolder(view)
            }
            else -> throw RuntimeException("Unexpected view type")
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // item types: 0 = search result, 1 = tip, 2 = section title
        return when (item.type) {
            // A type 0 row becomes a product row only when it carries a product, so entries from
            // setResultTexts render as text. Type 1 tips fall through to the else branch and also
            // render as text.
            0 -> if (item.product != null) TYPE_PRODUCT else TYPE_TEXT
            2 -> TYPE_SEPARATOR
            else -> TYPE_TEXT
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The grid listener is assigned after setSac, but the click lambdas read the holder's
        // listener field only when they fire.
        if (holder is SearchAutoCompleteView) holder.setSac(items[position], listener)
        if (holder is SimpleProductHolder) holder.listener = gridListener
    }

    /**
     * Replaces every non-result row. A null list leaves only the results, with no title. For
     * example, with results [A, B], texts ["x", "y"] and a title T, items become A, B, T, x, y.
     */
    fun setSeparatedTexts(texts: List<String>?, title: String) {

        removeAllTips()

        texts?.let {

            items.add(SearchAutoComplete().also {
                it.name = title
                it.type = 2
            })

            items.addAll(it.map { t ->
                SearchAutoComplete().also {
                    it.name = t
                    it.type = 1
                }
            })

        }

        this.notifyDataSetChanged()

    }

    /**
     * Removes every type 0 row, including text results, and inserts the products at index 0 in
     * list order, ahead of any title and tips. For example, items [P1, title, tip] with products
     * [Q1, Q2] become [Q1, Q2, title, tip].
     */
    fun setResultProducts(products: List<Product>) {

        removeAllNonTips()

        items.addAll(0, products.map {
            SearchAutoComplete().also { s ->
                s.product = it
                s.type = 0
            }
        })

        this.notifyDataSetChanged()

    }

    /**
     * Works like setResultProducts, but these rows carry only a name and no product, so
     * getItemViewType shows them as text rows.
     */
    fun setResultTexts(texts: List<String>) {

        removeAllNonTips()

        items.addAll(0, texts.map {
            SearchAutoComplete().also { s ->
                s.name = it
                s.type = 0
            }
        })

        this.notifyDataSetChanged()

    }

    private fun removeAllNonTips() {

        // filter copies the matches into a new list first, so items is not changed while it is
        // being iterated.
        items
            .filter { it.type == 0 }
            .forEach { items.remove(it) }

    }

    private fun removeAllTips() {

        // Removes the type 2 title along with the type 1 tips, so a replaced tip block never
        // leaves an old title behind.
        items
            .filter { it.type != 0 }
            .forEach { items.remove(it) }

    }

    /**
     * Open so that FullProductHolder can add cart controls on top of the same name, image and
     * click handling.
     */
    open class SimpleProductHolder(view: View)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), SearchAutoCompleteView {

        /**
         * Both lookups are nullable and every use goes through ?. or a null check, so a layout
         * without these views still binds.
         */
        val name by lazy { view.findViewById<TextView?>(R.id.search_auto_complete_text) }
        val image by lazy { view.findViewById<ImageView?>(R.id.search_auto_complete_image) }
        var listener: GridProductListener? = null

        /**
         * Image visibility is set once, when the holder is created, from the process-wide flag.
         */
        init {
            if (isShowProductImageEnabled) {
                image?.visible()
            } else {
                image?.gone()
            }
        }

        override fun setSac(sac: SearchAutoComplete, listener: SearchAdapter.Listener) {
            // The text Listener is not used here: clicks on product rows go to the grid listener
            // instead.
            setProduct(sac.product)
        }

        open fun setProduct(product: Product) {
            itemView.setOnClickListener {
                listener?.clickItem(product)
            }
            name?.text = product.name

            if (isShowProductImageEnabled && image != null) {
                // Images come from the first SKU only. The first image there with a non-empty
                // ImageTag wins, with #width# and #height# both replaced by the
                // small_product_view_image_size dimension in pixels. For example, at a size of
                // 120, a tag containing #width#x#height# becomes 120x120. If no such tag exists,
                // the first non-empty ImageUrl is loaded as it is. If neither exists, nothing is
                // loaded.
                var urlCheck: String? = null
                val size = image!!.context?.resources?.getDimensionPixelSize(R.dimen.small_product_view_image_size)
                    ?.toString()
                val sku = product.skus.firstOrNull()
                sku?.images?.firstOrNull { it.ImageTag.isNullOrEmpty().not() }
                    ?.ImageTag?.let { tag ->
                    urlCheck = tag.replace("#width#", size!!, false)
                        .replace("#height#", size, false)
                }
                if (urlCheck.isNullOrEmpty().not()) {
                    Glide.with(image!!)
                        .load(urlCheck)
                        .into(image!!)
                } else {
                    sku?.images?.firstOrNull { it.ImageUrl.isNullOrEmpty().not() }
                        ?.ImageUrl?.let {
                            urlCheck = it
                        }
                    if (urlCheck.isNullOrEmpty().not()) {
                        Glide.with(image!!)
                            .load(urlCheck)
                            .into(image!!)
                    }
                }
            }
        }

    }

    class FullProductHolder(view: View, private val thread: HandlerThread) : SimpleProductHolder(view) {

        val productView by lazy { view.findViewById<SmallProductView>(R.id.search_product_view) }

        /**
         * Holds the product from the last bind. A quantity lookup that finishes after the row has
         * been rebound to another product is dropped, because the check compares by identity.
         */
        private var boundProduct: Product? = null

        override fun setProduct(product: Product) {
            boundProduct = product
            super.setProduct(product)
            productView.setProduct(product)
            // The listener is replaced on each bind, so its callbacks always use the product bound
            // most recently.
            productView.listener = object : SmallProductView.Listener {
                override fun onAddProductClick() {
                    listener?.clickAddCart(product)
                }

                override fun onChangeQuantity(quantity: Int) {
                    listener?.changeCartQuantity(product, quantity, null, {
                        // After a quantity change, the cart is read again so the control shows the
                        // cart's actual value.
                        updateQuantity(product)
                    }, null)
                }
            }
            updateQuantity(product)
        }

        fun updateQuantity(product: Product?) {
            if (product == null) {
                return
            }
            // Only products with exactly one SKU get a lookup. Products with a null SKU list or
            // several SKUs leave the shown quantity untouched.
            if (product.skus == null || product.skus.size != 1) {
                return
            }
            // The cart is queried on the background thread, then the result is posted back to the
            // main looper, because views may only be touched there. Once the thread has quit, as
            // after the screen is destroyed, it has no looper and the lookup is skipped.
            Handler(thread.looper ?: return).post {
                // If no grid listener is set, the quantity counts as zero.
                val quantity = listener?.getProductQuantityInCart(product) ?: 0
                Handler(Looper.getMainLooper()).post {
                    if (boundProduct === product) {
                        productView.setQuantity(quantity)
                    }
                }
            }

        }
    }

    /**
     * Shows tips, text results and type 0 rows without a product. A click passes the row's name to
     * Listener.onClickText.
     */
    class TextHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), SearchAutoCompleteView {

        val text by lazy { view.findViewById<TextView>(R.id.search_auto_complete_text) }

        init {
            // Shares the simple product layout, so its image view is hidden once, when the holder
            // is created.
            view.findViewById<View?>(R.id.search_auto_complete_image)?.gone()
        }

        override fun setSac(sac: SearchAutoComplete, listener: Listener) {
            text.text = sac.name
            itemView.setOnClickListener {
                listener.onClickText(sac.name)
            }
        }
    }

    /**
     * Shows the title above the tips, and no click handler is set on it.
     */
    class SeparatorHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), SearchAutoCompleteView {

        val text by lazy { view.findViewById<TextView>(R.id.search_auto_complete_text) }

        override fun setSac(sac: SearchAutoComplete, listener: Listener) {
            text.text = sac.name
        }
    }
}
