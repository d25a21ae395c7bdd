/*
 * Renders a freight option preview with a price, an optional "see all" link, a product count and
 * up to four product thumbnails. The layout is inflated in init, and every child view is looked up
 * lazily, so each lookup runs on first use, after inflation. Once the view is constructed, callers
 * can fill it through the setters.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.getPx
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.bumptech.glide.Glide

class MibevelFreightProductsPreview @JvmOverloads constructor (context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The lookup is lazy so that findViewById runs after init has inflated the layout. An eager
     * initializer declared here would run before init, when no children exist yet.
     */
    private val productsFreightPrice: MibevelTextView? by lazy {
        findViewById<MibevelTextView>(R.id.widget_freight_products_preview_price)
    }

    private val viewAllProducts: MibevelTextView? by lazy {
        findViewById<MibevelTextView>(R.id.widget_freight_products_preview_view_products)
    }

    private val productsDeliveryDays: TextView? by lazy {
        findViewById<TextView>(R.id.widget_freight_products_preview_description)
    }

    private val productsAmount: TextView? by lazy {
        findViewById<TextView>(R.id.widget_freight_products_preview_amount)
    }

    private val productImageOne by lazy {
        findViewById<ImageView>(R.id.widget_freight_products_preview_image_one)
    }

    private val productImageTwo by lazy {
        findViewById<ImageView>(R.id.widget_freight_products_preview_image_two)
    }

    private val productImageThree by lazy {
        findViewById<ImageView>(R.id.widget_freight_products_preview_image_three)
    }

    private val productImageFour by lazy {
        findViewById<ImageView>(R.id.widget_freight_products_preview_image_four)
    }

    /**
     * This fixed order of the four slots is the order in which setProducts fills them, front to
     * back.
     */
    private val productImages by lazy {
        arrayOf(productImageOne,
                productImageTwo,
                productImageThree,
                productImageFour)
    }

    init {
        View.inflate(context, R.layout.widget_freight_products_preview, this)
    }

    fun setFreightPrice(price: CharSequence?) {
        productsFreightPrice?.text = price
    }

    fun setSeeAllProducts(text: CharSequence?, onClickListener: OnClickListener? = null) {
        // Null or empty text hides the link. The text and listener are assigned in every case, so
        // passing a null listener clears any earlier one.
        if(text.isNullOrEmpty()) {
            viewAllProducts?.gone()
        } else {
            viewAllProducts?.visible()
        }
        viewAllProducts?.text = text
        viewAllProducts?.setOnClickListener(onClickListener)
    }

    fun setDeliveryDays() {
    }

    fun setProducts(products: List<CartItem>) {
        // The count uses the full list size, even when there are more than four products and only
        // four get thumbnails.
        productsAmount?.text = context.resources.getQuantityString(R.plurals.quantity_products, products.size, products.size)
        var i = 0
        // Slot i shows product i while i is within the list. With two products, slots one and two
        // load images and slots three and four are gone. With six products, only the first four
        // get thumbnails.
        productImages.forEach {
            if(i < products.size) {
                it.visible()
                // Glide is bound to the image view itself, and the image URL is requested with the
                // value 72.getPx() returns for both dimensions.
                Glide.with(it)
                        .load(products[i].image.getUrl(72.getPx(), 72.getPx()))
                        .into(it)
            } else {
                it.gone()
            }
            i++
        }
    }
}
