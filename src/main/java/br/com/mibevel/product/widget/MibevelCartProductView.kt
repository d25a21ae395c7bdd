/*
 * Shows one cart line built from a layout that inflate() picks, with its child views looked up
 * once in init. Two overloads turn a CartItem or a ProductWithExtendedWarranty into a
 * MibevelCartProductViewModel. Both then call the model overload, which writes the name, quantity
 * label, prices, offering and image. In init, a subscription preview view may be added to the
 * extra-details container. The CartItem overload later passes the item to every child of that
 * container that is a CartItemView. Subclasses can change the layout by overriding inflate(), but
 * the layout must keep the same view ids.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

open class MibevelCartProductView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var productImage: ImageView? = null
    var productName: TextView? = null
    var productOffering: MibevelTextView? = null
    var productTotal: MibevelTextView? = null
    var productQuantityPrice: TextView? = null
    /**
     * Non-null and set only in init, so any layout that inflate() uses needs this id for the
     * freight notice to be shown or hidden.
     */
    private val unavailableFreight: TextView
    /**
     * When true, the quantity line shows only the label and the total view keeps whatever text it
     * had before.
     */
    var hideProductPrice: Boolean = false
    /**
     * Checked only when the model has no image; it then hides the image view instead of leaving
     * the old picture in place.
     */
    var hideProductImage: Boolean = false

    /**
     * Lazy, so the lookup happens on first access, which is in init after inflate() has added the
     * layout.
     */
    private val productExtraDetails: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.mibevel_cart_product_more_details) }

    init {
        // Must come before the findViewById calls below, or they would search an empty view.
        inflate()

        productImage = findViewById(R.id.mibevel_cart_product_image)
        productName = findViewById(R.id.mibevel_cart_product_name)
        productOffering = findViewById(R.id.mibevel_cart_product_offering)
        productTotal = findViewById(R.id.mibevel_cart_product_total)
        productQuantityPrice = findViewById(R.id.mibevel_cart_product_quantity_price)
        unavailableFreight = findViewById(R.id.mibevel_cart_product_unavailable_freight)

        // The preview is added only when the container exists, the subscription singleton returns
        // an instance and that instance returns a view.
        this.productExtraDetails?.let { view ->
            SubscriptionCartItemView.getInstance()?.let { item ->
                item.getCartItemPreviewView(view)?.let { result ->
                    view.addView(result)
                }
            }
        }
    }

    /**
     * Called from the base init, so an override runs before the subclass's own properties are set
     * up.
     */
    protected open fun inflate() {
        View.inflate(context, R.layout.widget_mibevel_cart_product_view, this)
    }

    /**
     * Plain holder for the values the view shows; price is per unit, and the total is worked out
     * from it.
     */
    data class MibevelCartProductViewModel(
        var image: String? = null,
        var name: String? = null,
        var offering: String? = null,
        var quantity: Int = 0,
        var price: Float = 0.0f
    )

    @JvmOverloads
    open fun setCartProduct(product: MibevelCartProductViewModel, isGift: Boolean = false) {
        productName?.text = product.name

        val quantityLabel = resources.getQuantityString(
            R.plurals.orders_product_quantity,
            product.quantity,
            product.quantity
        )
        /**
         * For example, price 10.5 and quantity 3 give 31.5.
         */
        val totalPriceOfItem: Float = product.price * product.quantity.toFloat()

        /**
         * Quantity 0 or 1 shows only the plural label; quantity 3 at price 10 shows the label,
         * then " x " and the formatted 10.
         */
        productQuantityPrice?.text = if (hideProductPrice || product.quantity <= 1) quantityLabel
        else "$quantityLabel x ${PriceFormatter.format(product.price, true)}"

        if (!hideProductPrice) {
            productTotal?.text = PriceFormatter.format(totalPriceOfItem, true)
        }

        if (product.offering?.isNotEmpty() == true) {
            productOffering?.text = product.offering
            productOffering?.visible()
        } else {
            // Invisible rather than gone, so the row keeps the same height with or without an
            // offering.
            productOffering?.invisible()
        }

        /**
         * If the image is empty and hideProductImage is false, the image view is left as it was.
         */
        if (product.image?.isNotEmpty() == true) {
            productImage?.let { img ->
                Glide.with(context)
                    .load(product.image)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(img)
            }
        } else if (hideProductImage) productImage?.gone()
    }

    @JvmOverloads
    fun setCartProduct(item: CartItem, isGift: Boolean = false) {
        val model = MibevelCartProductViewModel().apply {
            image = item.image.ImageUrl
            name = item.name

            // Offering text is set only when the first offering has type 1 and there is a first
            // bundle; a bundle price of 0 uses the free label instead of a formatted price.
            if (!item.offerings.isNullOrEmpty() && item.offerings.size > 0) {
                val offering = item.offerings[0]
                if (offering.type == 1) {
                    if (!item.bundles.isNullOrEmpty() && item.bundles.size > 0) {
                        val bundle = item.bundles[0]
                        if (bundle.price == 0f) {
                            this.offering = context.resources.getString(
                                R.string.label_offering_in_checkout_resume,
                                context.resources.getString(R.string.label_free)
                            )
                        } else {
                            this.offering = context.resources.getString(
                                R.string.label_offering_in_checkout_resume,
                                PriceFormatter.format(item.bundles[0].price, true)
                            )
                        }
                    }
                }
            }
        }.also {
            // A side step inside the chain that shows the notice when pickup-point freight is not
            // available.
            if (!item.availableFreightInPickUpPoint)
                unavailableFreight.visible()
            else
                unavailableFreight.gone()
        }.apply {
            // Price and quantity are copied straight from the item, so the model overload computes
            // the total as item price times item quantity.
            price = item.price
            quantity = item.quantity
        }

        // Each direct child that implements CartItemView gets the item, such as a preview view
        // added in init if it implements that interface.
        productExtraDetails?.let { details ->
            for (index in 0 until details.childCount) {
                val child = details.getChildAt(index)
                if (child is CartItemView) {
                    child.setCartItem(item, null)
                }
            }
        }

        setCartProduct(model, isGift)
    }

    @JvmOverloads
    fun setCartProduct(warranty: ProductWithExtendedWarranty, isGift: Boolean = false) {
        val model = MibevelCartProductViewModel().apply {
            name = warranty.name

            if (warranty.extendedWarranty != null) {
                // A free warranty shows only its name; a paid one shows the name, then " -" and
                // the formatted price.
                offering = if (warranty.extendedWarranty!!.price == 0f) {
                    warranty.extendedWarranty?.name
                } else {
                    "${warranty.extendedWarranty?.name} -${PriceFormatter.format(warranty.extendedWarranty!!.price)}"
                }
            }
        }

        // Nothing is shown unless the first sku has a seller
        if (warranty.skus.isNotEmpty() && warranty.skus[0].sellers.isNotEmpty()) {
            warranty.skus[0].let { sku ->
                sku.sellers[0].let { seller ->
                    model.quantity = seller.Quantity
                    model.price = seller.Price

                    // Before layout the view can report 0, so a missing or zero size falls back to
                    // 80.px for the image URL request.
                    var imageHeight: Int = this@MibevelCartProductView.productImage?.height ?: 0
                    var imageWidth: Int = this@MibevelCartProductView.productImage?.width ?: 0

                    if (imageHeight <= 0) {
                        imageHeight = 80.px
                    }
                    if (imageWidth <= 0) {
                        imageWidth = 80.px
                    }

                    sku.images.firstOrNull()?.let { img ->
                        model.image = img.getUrl(imageWidth, imageHeight)
                    }
                }
            }
            // Called with the default isGift of false, and only when a first seller exists.
            setCartProduct(model)
        }
    }
}
