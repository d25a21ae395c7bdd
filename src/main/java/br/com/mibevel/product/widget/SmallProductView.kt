/*
 * A compact product card that inflates its own layout and shows a name, an image, a price, a
 * struck-through list price and, if enabled, a seller name. It switches between a plain buy button
 * and a quantity stepper. Callers fill it from either a cart item or a product with an optional
 * SKU; each path picks the visible button, loads the image with Glide and formats prices.
 * Buy-button taps and stepper changes go to one Listener. Store configuration supplies the button
 * label and the seller-name switch.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import br.com.mibevel.product.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SmallProductView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MutableQuantityButton.OnQuantityChanged {

  /**
   * These lookups are lazy so they run only after init has inflated the layout; the !! makes a
   * missing id fail on first access.
   */
  private val addToCartBox by lazy { findViewById<View>(R.id.small_product_add_to_cart_box)!! }
  private val addToCartButton by lazy { findViewById<MibevelButton>(R.id.small_product_add_to_cart)!! }
  val addToCartQuantityButton by lazy { findViewById<MutableQuantityButton>(R.id.small_product_add_quantity)!! }
  private val image by lazy { findViewById<ImageView>(R.id.small_product_image)!! }
  private val name by lazy { findViewById<TextView>(R.id.small_product_name)!! }
  private val name_saller by lazy { findViewById<TextView>(R.id.seller_name)!! }
  private val price by lazy { findViewById<TextView>(R.id.small_product_price)!! }
  private val slipLabel by lazy { findViewById<TextView>(R.id.small_product_slip_label) }
  private val listPrice by lazy { findViewById<TextView>(R.id.small_product_list_price)!! }
  /**
   * Read from store configuration once per view, on first use.
   */
  private val showSellerName by lazy {
    StoreConfig.getBoolean(
      ConfigurationEnum.showSellerName
    )
  }

  var listener: Listener? = null

  /**
   * Property initializers run before the init block below, so this text is ready when init assigns
   * it to both buttons.
   */
  private var buyButtonText: String = getDefaultButtonText()

  init {
    inflate(context, R.layout.widget_small_product, this)

    addToCartQuantityButton.setOnQuantityChanged(this)

    addToCartButton.setOnClickListener {
      listener?.onAddProductClick()
    }
    // OR-ing keeps the existing paint flags and only adds the strike-through.
    listPrice.paintFlags = listPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

    addToCartButton.text = buyButtonText
    addToCartQuantityButton.setText(buyButtonText)

    // Only views inflated from XML get attributes; the typed array is recycled even if reading
    // fails.
    attrs?.let { a ->
      val attributes = context.theme.obtainStyledAttributes(a, R.styleable.SmallProductView, 0, 0)
      val showButtonUnderImage = try {
        attributes.getBoolean(R.styleable.SmallProductView_spw_showButtonUnderImage, false)
      } finally {
        attributes.recycle()
      }
      if (showButtonUnderImage)
        putButtonUnderImage()
    }

    if (showSellerName) {
      findViewById<View>(R.id.seller_name).visible()
    } else {
      findViewById<View>(R.id.seller_name).gone()
    }
  }

  override fun onQuantityChanged(quantity: Int) {
    listener?.onChangeQuantity(quantity)
  }

  /**
   * A cart item always shows the stepper, and the button is reset to enabled because an earlier
   * out-of-stock product may have disabled it.
   */
  fun setProduct(item: CartItem) {
    name.text = item.name
    addToCartButton.gone()
    addToCartQuantityButton.visible()
    addToCartButton.setColor(3)
    addToCartButton.isEnabled = true
    addToCartButton.text = buyButtonText
    val smallSize = context.resources
      .getDimensionPixelSize(R.dimen.small_product_view_image_size)
    item.image?.getUrl(smallSize, smallSize)?.let {
      loadImage(it)
    }
    price.visible()
    price.text = PriceFormatter.format(context, item.price)
    listPrice.text = PriceFormatter.format(context, item.listPrice)
    // For example, a list price of 20 against a price of 15 is shown, while a list price of 0 or
    // 15 is hidden.
    if (item.getListPrice() > 0 && item.getListPrice() != item.getPrice()) {
      listPrice.visible()
    } else {
      listPrice.gone()
    }
    setQuantity(item.quantity)
  }

  @JvmOverloads
  fun setProduct(
    product: Product, sku: Sku? = null
  ) {
    // Uses the given SKU, else the first available one, else the first one; this is null only when
    // there are no SKUs.
    val defaultSku = sku ?: product.skus.firstOrNull { it.isAvailable } ?: product.skus.firstOrNull()
    name.text = product.name
    if (sku != null) {
      name.text = sku.name
    }

    // With several SKUs and none chosen, the plain button is shown instead of the stepper.
    if (sku != null || product.skus.size == 1) {
      addToCartButton.gone()
      addToCartQuantityButton.visible()
    } else {
      addToCartButton.visible()
      addToCartQuantityButton.gone()
    }

    // Prefers a seller with stock and otherwise takes the first seller.
    val seller = defaultSku?.sellers
      ?.firstOrNull { it.Quantity > 0 } ?: defaultSku?.sellers?.firstOrNull()

    if (showSellerName) {
      name_saller.text = String.format(getContext().getString(R.string.label_sold_by), seller?.Name ?: "")
    }

    // This branch overrides the button choice made above: any missing SKU or seller, an
    // unavailable SKU or a zero price shows a disabled button and an out-of-stock message.
    if (defaultSku == null || seller == null || !defaultSku.isAvailable || seller.Price == 0.toFloat()) {
      addToCartButton.visible()
      addToCartQuantityButton.gone()
      price.setText(R.string.error_product_out_of_stock)
      listPrice.gone()
      addToCartButton.isEnabled = false
      addToCartButton.setColor(4, ContextCompat.getColor(context, R.color.disabled_item))
    } else {
      addToCartButton.setColor(3)
      addToCartButton.isEnabled = true
      addToCartButton.text = buyButtonText
    }

    // Kept as a string because it is substituted into the image tag template.
    val smallSize = context.resources.getDimensionPixelSize(R.dimen.small_product_view_image_size).toString()

    // ImageTag has priority over ImageUrl
    val image = defaultSku?.images
      ?.firstOrNull {
        !it.ImageTag.isNullOrEmpty()
      }
      ?.let {
        it.ImageTag
          ?.replace("#width#", smallSize)
          ?.replace("#height#", smallSize)
      }
    // If there is neither a tag nor a URL, nothing is loaded and the ImageView keeps its previous
    // image.
    if (image.isNullOrEmpty()) {
      defaultSku?.images?.firstOrNull {
        !it.ImageUrl.isNullOrEmpty()
      }?.ImageUrl?.let {
        loadImage(it)
      }
    } else {
      loadImage(image)
    }

    // Hidden first so that only a special price reveals it.
    slipLabel.gone()
    // This is the same condition as the in-stock branch above, so prices are filled only when the
    // product can be bought.
    seller?.takeIf {
      defaultSku?.isAvailable == true && it.Price != 0.toFloat()
    }?.also {
      price.visible()
      when {
        it.SpecialPrice != null -> {
          slipLabel.visible()
          slipLabel.text = it.SpecialPrice.descriptionProductCard
          // A special price with no value shows as zero.
          price.text = PriceFormatter.format(it.SpecialPrice.price ?: 0f)
        }
        else -> {
          price.text = PriceFormatter.format(it.Price)
        }
      }
      listPrice.text = PriceFormatter.format(it.ListPrice)
      // The comparison uses the regular price, not the special price.
      if (it.ListPrice > 0 && it.ListPrice != it.Price) {
        listPrice.visible()
      } else {
        listPrice.gone()
      }
    }
  }

  fun setProductName(name: String) {
    this.name.text = name
  }

  /**
   * A negative quantity puts the stepper into its indeterminate state instead of showing a number.
   */
  fun setQuantity(quantity: Int) {
    if (quantity < 0) {
      addToCartQuantityButton.setIndeterminate(true)
    } else {
      addToCartQuantityButton.setQuantity(quantity)
      addToCartQuantityButton.setIndeterminate(false)
    }
  }

  fun setButtonText(text: String) {
    buyButtonText = text
    // A disabled (out-of-stock) button keeps its current label; the stepper is always updated.
    if (addToCartButton.isEnabled) {
      addToCartButton.text = text
    }
    addToCartQuantityButton.setText(text)
  }

  fun putButtonUnderImage() {
    // Assumes the first child is the inflated root; if it is not a ConstraintLayout, nothing
    // changes.
    getChildAt(0).also {
      if (it is ConstraintLayout) {
        val set = ConstraintSet()
        set.clone(it)
        set.clear(image.id, BOTTOM)
        set.connect(addToCartBox.id, TOP, image.id, BOTTOM)
        // 0 is the parent id in ConstraintSet, so the box aligns with the root's left edge.
        set.connect(addToCartBox.id, LEFT, 0, LEFT)
        set.applyTo(it)

        addToCartBox.layoutParams?.apply {
          width = 120.px
        }

        addToCartBox.layoutParams?.run {
          if (this is ViewGroup.MarginLayoutParams) {
            leftMargin = 0
            // The gap under the image equals the root's bottom padding.
            topMargin = it.paddingBottom
          }
        }
        name.maxLines = Integer.MAX_VALUE
      }
    }
  }

  private fun loadImage(imageUrl: String) {
    // The placeholder is shown while the request loads.
    Glide.with(context).load(imageUrl).apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(image)
  }

  private fun getDefaultButtonText(): String {
    val configuredText = StoreConfig.getString(ConfigurationEnum.buyButtonText)
    // A null or empty configured label falls back to the app's default buy string.
    return if (configuredText.isNullOrEmpty()) context.getString(R.string.label_buy) else configuredText
  }

  interface Listener {
    fun onAddProductClick()
    fun onChangeQuantity(quantity: Int)
  }
}
