/*
 * Binds Product objects into cards for home and search lists. It uses the list-row layout when the
 * display is List and gives each card a fixed width in horizontal carousels. Each Holder resolves
 * its views lazily and picks a default SKU and seller. From them it derives availability, price,
 * discount and installment text, then decides which buy, add-to-list and quantity buttons to show;
 * every user action goes to the GridProductListener. The shopping-list check is made once per
 * adapter, and the cart quantity lookups share one worker thread across all adapters.
 */
package br.com.mibevel.base.adapter

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.provider.model.Image
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.GlideListenerHelper
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MutableQuantityButton

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Product cards for the home and search lists: as grid cells, or as list rows when the display is
 * List. Horizontal carousels get cards of a fixed width. Every action goes to the listener.
 */
open class GridProductAdapter(
    val listener: GridProductListener,
    protected val products: List<Product>,
    protected val display: DisplayEnum,
    protected val orientation: GridOrientation
) : RecyclerView.Adapter<GridProductAdapter.Holder>() {

    /**
     * Only HORIZONTAL changes inflation, by forcing the card width. VERTICAL keeps the width from
     * the layout.
     */
    enum class GridOrientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * The add-to-list button is offered only while the shopping-list module is present and
     * enabled.
     */
    val hasShoppingList: Boolean by lazy {
        // Evaluated on first access and kept for the adapter's lifetime, so enabling or disabling
        // the module later does not change existing adapters. A missing module, a null object or
        // an object that is not a ShoppingListAddProductInterface all count as false.
        val shoppingList = Controller.getModuleInterface(ModuleName.SHOPPING_LIST)
            ?.createObject(ShoppingListAddProductInterface.ADD_TO_SHOPPING_LIST, null) as? ShoppingListAddProductInterface
        shoppingList?.isEnabled() == true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (display == DisplayEnum.List) R.layout.item_grid_product_list else R.layout.item_grid_product
        // Both layouts share the horizontal width dimension and the same Holder class.
        return Holder(inflateCard(parent, layout, R.dimen.grid_product_horizontal_width), this)
    }

    /**
     * Horizontal carousels need a width per card; vertical grids let the layout manager decide.
     */
    protected fun inflateCard(parent: ViewGroup, layout: Int, horizontalWidth: Int): View {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        if (orientation == GridOrientation.HORIZONTAL) {
            // Writes into the layoutParams created by inflating with the parent, so this relies on
            // the inflate call above receiving parent.
            view.layoutParams.width = parent.resources.getDimensionPixelSize(horizontalWidth)
        }
        return view
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.setProduct(products[position])
    }

    override fun getItemCount() = products.size

    class Holder(view: View, val adapter: GridProductAdapter) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first use through a helper built with this item view, then
         * cached for the life of the holder, so recycling does not repeat the lookups.
         */
        val addCart by lazy(GridProductAdapterHolderAddCart(view)::invoke)
        val addList by lazy(GridProductAdapterHolderAddList(view)::invoke)
        val brand by lazy(GridProductAdapterHolderBrand(view)::invoke)
        val complement by lazy(GridProductAdapterHolderComplement(view)::invoke)
        val discount by lazy(GridProductAdapterHolderDiscount(view)::invoke)
        val discountLayout by lazy(GridProductAdapterHolderDiscountLayout(view)::invoke)
        val favorite by lazy(GridProductAdapterHolderFavorite(view)::invoke)
        val flagBottomLeft by lazy(GridProductAdapterHolderFlagBottomLeft(view)::invoke)
        val flagBottomRight by lazy(GridProductAdapterHolderFlagBottomRight(view)::invoke)
        val flagLeft by lazy(GridProductAdapterHolderFlagLeft(view)::invoke)
        val flagMiddleLeft by lazy(GridProductAdapterHolderFlagMiddleLeft(view)::invoke)
        val flagMiddleRight by lazy(GridProductAdapterHolderFlagMiddleRight(view)::invoke)
        val flagRight by lazy(GridProductAdapterHolderFlagRight(view)::invoke)
        val flagText by lazy(GridProductAdapterHolderFlagText(view)::invoke)
        val image by lazy(GridProductAdapterHolderImage(view)::invoke)
        val installment by lazy(GridProductAdapterHolderInstallment(view)::invoke)
        val labelCardInstallment by lazy(GridProductAdapterHolderLabelCardInstallment(view)::invoke)
        val layoutRating by lazy(GridProductAdapterHolderLayoutRating(view)::invoke)
        val loading by lazy(GridProductAdapterHolderLoading(view)::invoke)
        val moreButtons by lazy(GridProductAdapterHolderMoreButtons(view)::invoke)
        val mutableQuantityButton by lazy(GridProductAdapterHolderMutableQuantityButton(view)::invoke)
        val name by lazy(GridProductAdapterHolderName(view)::invoke)
        val price by lazy(GridProductAdapterHolderPrice(view)::invoke)
        val slipSpecialPrice by lazy(GridProductAdapterHolderSlipSpecialPrice(view)::invoke)
        /**
         * Resolved once per holder and read for the price and installment colors.
         */
        private val theme by lazy(GridProductAdapterTheme::invoke)

        fun setProduct(product: Product) {
            val sku = getDefaultSku(product)
            val seller = getDefaultSeller(sku)
            // A zero price counts as unavailable, as on the other product cards.
            val available = sku != null && seller != null && sku.isAvailable && seller.Price > 0f

            name.text = product.name
            setTextOrGone(brand, product.brand)
            setTextOrGone(complement, sku?.complementName)

            loadImage(getImage(product, sku), image.imageWidth, image.imageHeight)
            // bindPrice and bindButtons both take the same availability, so an unavailable product
            // shows the out-of-stock text and no in-shelf buy button.
            bindPrice(seller, available)
            bindButtons(product, available)

            // Checked on every bind because holders are reused. The favorite view is hidden when
            // the store has favorites turned off.
            if (StoreConfig.getBoolean(ConfigurationEnum.hasFavorite)) {
                favorite.visible()
                FavoriteCheckboxHelper.init(itemView.context, favorite, product)
            } else {
                favorite.gone()
            }

            // The product model carries no flags or rating summary, so their slots stay hidden.
            listOf(flagLeft, flagMiddleLeft, flagBottomLeft, flagRight, flagMiddleRight, flagBottomRight).forEach { it.gone() }
            flagText.gone()
            layoutRating.gone()

            // Replaced on each bind, so a recycled card reports the product now bound to it.
            itemView.setOnClickListener { adapter.listener.clickItem(product) }
        }

        /**
         * Compact card of the related-products strip: image, name and price only.
         */
        fun setResumedProduct(product: Product) {
            // Uses the same SKU, seller and availability rules as setProduct but touches only the
            // name, image and price. The other views stay as the layout or an earlier bind left
            // them.
            val sku = getDefaultSku(product)
            val seller = getDefaultSeller(sku)
            val available = sku != null && seller != null && sku.isAvailable && seller.Price > 0f

            name.text = product.name
            loadImage(getImage(product, sku), image.imageWidth, image.imageHeight)

            price.setTextColor(theme.getPriceLabelColor().formattedColor)
            if (available && seller != null) {
                // Here the special price replaces the seller price without the label or the
                // list-price line that bindPrice adds.
                price.text = PriceFormatter.format(seller.SpecialPrice?.price ?: seller.Price)
            } else {
                price.setText(R.string.error_product_out_of_stock)
            }

            itemView.setOnClickListener { adapter.listener.clickItem(product) }
        }

        /**
         * Returns the first available SKU, else the first SKU, else null when the product has no
         * SKUs. An all-unavailable product can therefore still show its complement name and SKU
         * images.
         */
        private fun getDefaultSku(product: Product): Sku? =
            product.skus?.firstOrNull { it.isAvailable } ?: product.skus?.firstOrNull()

        /**
         * Returns the first seller with Quantity above zero, else the first seller, else null.
         * Seller quantity itself does not enter the availability check in setProduct.
         */
        private fun getDefaultSeller(sku: Sku?): Seller? =
            sku?.sellers?.firstOrNull { it.Quantity > 0 } ?: sku?.sellers?.firstOrNull()

        /**
         * The product's own images come before the SKU's; a tagged image (sized on request) before
         * a plain URL.
         */
        private fun getImage(product: Product, sku: Sku?): Image? {
            val images = product.images.orEmpty() + sku?.images.orEmpty()
            // The tag search runs over the whole combined list first, so a tagged SKU image beats
            // an untagged product image. With no usable image, the result is null.
            return images.firstOrNull { !it.ImageTag.isNullOrEmpty() } ?: images.firstOrNull { !it.ImageUrl.isNullOrEmpty() }
        }

        private fun loadImage(picked: Image?, width: Int, height: Int) {
            // The spinner is shown before each load, and both callbacks passed to
            // GlideListenerHelper hide it.
            loading.visible()
            Glide.with(image)
                .load(picked?.getUrl(width, height))
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .listener(GlideListenerHelper.action<Drawable>({ loading.gone() }, { loading.gone() }))
                .into(image)
        }

        private fun bindPrice(seller: Seller?, available: Boolean) {
            price.setTextColor(theme.getPriceLabelColor().formattedColor)

            // Out of stock clears every price extra, so a recycled card does not keep the previous
            // product's discount or installments.
            if (!available || seller == null) {
                price.setText(R.string.error_product_out_of_stock)
                listOf(discount, discountLayout, installment, labelCardInstallment, slipSpecialPrice).forEach { it.gone() }
                return
            }

            // A special price (e.g. for bank slip) replaces the seller price and shows its label.
            val specialPrice = seller.SpecialPrice?.price
            val finalPrice = specialPrice ?: seller.Price
            price.text = PriceFormatter.format(finalPrice)
            setTextOrGone(slipSpecialPrice, if (specialPrice != null) seller.SpecialPrice?.descriptionProductCard else null)

            // The list price is struck through only when higher: 120 over 100 shows 120 and 16%.
            if (seller.ListPrice > finalPrice) {
                discount.visible()
                discount.text = PriceFormatter.format(seller.ListPrice)
                discount.paintFlags = discount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // toInt truncates rather than rounds, so 16.67 in that example shows as 16, not
                // 17.
                discountLayout.setDiscount(((seller.ListPrice - finalPrice) * 100 / seller.ListPrice).toInt())
            } else {
                discount.gone()
                discountLayout.gone()
            }

            val best = seller.BestInstallment
            // Installments show only for a count above one. A null or single installment hides
            // both the text and its purchase-condition label.
            if (best != null && best.count > 1) {
                installment.visible()
                installment.text = InstallmentHelper.getFormattedInstallment(itemView.context, best)
                installment.setTextColor(theme.getInstallmentPriceColor().formattedColor)
                setTextOrGone(labelCardInstallment, best.installmentLabelPurchaseCondition)
            } else {
                installment.gone()
                labelCardInstallment.gone()
            }
        }

        private fun bindButtons(product: Product, available: Boolean) {
            // In-shelf buying needs both the store flag and availability. Without it, neither the
            // buy button nor the quantity stepper is shown.
            val buyInShelf = StoreConfig.getBoolean(ConfigurationEnum.hasBuyInShelf) && available
            // The quantity stepper needs a single SKU; otherwise the buy button opens the SKU
            // choice.
            val quantityMode = StoreConfig.getBoolean(ConfigurationEnum.shouldShowMutableQuantityButton) && product.skus?.size == 1
            // A null or empty configured text falls back to label_buy.
            val buyText = StoreConfig.getString(ConfigurationEnum.buyButtonText)
                .takeUnless { it.isNullOrEmpty() } ?: itemView.context.getString(R.string.label_buy)

            if (buyInShelf && !quantityMode) {
                addCart.visible()
                addCart.text = buyText
                addCart.setOnClickListener { adapter.listener.clickAddCart(product) }
            } else {
                addCart.gone()
            }

            if (adapter.hasShoppingList) {
                addList.visible()
                addList.setOnClickListener { adapter.listener.clickAddList(product) }
            } else {
                addList.gone()
            }

            if (buyInShelf && quantityMode) {
                mutableQuantityButton.visible()
                mutableQuantityButton.setText(buyText)
                mutableQuantityButton.setOnModeChanged(GridProductAdapterHolderModeListener(this))
                mutableQuantityButton.setOnQuantityChanged(object : MutableQuantityButton.OnQuantityChanged {
                    override fun onQuantityChanged(quantity: Int) {
                        // Either way the row is redrawn and its quantity read again from the cart.
                        adapter.listener.changeCartQuantity(
                            product,
                            quantity,
                            GridProductAdapterHolderQuantityChangedSuccess(this@Holder)::invoke,
                            GridProductAdapterHolderQuantityChangedError(this@Holder)::invoke,
                            null
                        )
                    }
                })
                // The cart lookup may be slow, so it runs on the worker thread until it answers.
                mutableQuantityButton.setIndeterminate(true)
                quantityHandler.post(GridProductAdapterHolderSetProduct(this, product))
            } else {
                mutableQuantityButton.gone()
            }

            // Must run after the three buttons above have set their visibility. The container is
            // hidden when none of them is visible, as for an out-of-stock product in a store
            // without shopping lists.
            moreButtons.visibility = if (addCart.visibility == View.VISIBLE || addList.visibility == View.VISIBLE ||
                mutableQuantityButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }

        private fun setTextOrGone(view: TextView, text: String?) {
            // Null or empty text hides the view. Visibility is set in both branches because the
            // view may be recycled.
            if (text.isNullOrEmpty()) {
                view.gone()
            } else {
                view.visible()
                view.text = text
            }
        }
    }

    companion object {
        /**
         * One worker shared by every card list for the cart quantity lookups.
         */
        private val quantityHandler: Handler by lazy {
            // Created on first use and started at once, with the adapter's simple class name as
            // its thread name. Because it lives in the companion, it is shared by all
            // GridProductAdapter instances and subclasses.
            Handler(HandlerThread(GridProductAdapter::class.java.simpleName).apply { start() }.looper)
        }
    }
}
