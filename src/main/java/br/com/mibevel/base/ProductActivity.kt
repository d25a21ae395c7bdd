/*
 * Shows one product, lets the user choose a SKU through variation pickers, and adds that SKU to
 * the cart. loadProduct picks the data source. showProduct stores the product and builds both the
 * pickers, over a ProductVariationTree, and the widgets below the buy box. updateVariations walks
 * the tree along the pickers' selections and hands the resulting SKU, or null, to onSkuChanged.
 * onSkuChanged refreshes the images, price, buttons and gifts, and tells the views in skuWidgets
 * and skuChangeViews. selectedSku, the state the buy button reads, stays null until every picker
 * level is chosen. A cart success, from the buy button or the SKU list, finishes the page with
 * RESULT_OK.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.MibevelDiscountLayout
import br.com.mibevel.base.widget.MibevelProductDescription
import br.com.mibevel.base.widget.MibevelProductFreight
import br.com.mibevel.base.widget.MibevelRatingProductList
import br.com.mibevel.base.widget.MibevelRelatedProductList
import br.com.mibevel.base.widget.MibevelSpecification
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.interfaces.ProductActivitySkuChangeNotify
import br.com.mibevel.product.manager.ProductManager
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity
import br.com.mibevel.product.widget.MibevelProductGift
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.RelatedProductRequest
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.reminders.interfaces.RemindersProductDetailView
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.subscription.interfaces.SubscriptionProductDetailView
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

/**
 * Product page. ProductController opens it with one of: a "Product" extra (JSON), a "SearchProduct"
 * criteria, a "RealProductId", a "ProductId", or only the deep link data. It is started for a
 * result: RESULT_OK means products went to the cart, and the caller then shows its notification.
 */
class ProductActivity : ToolbarActivityHelper(), ProductScreenScroll, MibevelProductVariation.ListenerSimple {

    /**
     * Each view is looked up on first access, after setContentView in onCreate.
     */
    private val scroll by lazy { findViewById<ScrollView>(R.id.product_scroll) }
    private val images by lazy { findViewById<ViewPager>(R.id.product_images) }
    private val name by lazy { findViewById<TextView>(R.id.product_name) }
    private val discount by lazy { findViewById<MibevelDiscountLayout>(R.id.product_discount) }
    private val listPrice by lazy { findViewById<TextView>(R.id.product_list_price) }
    private val price by lazy { findViewById<TextView>(R.id.product_price) }
    private val specialPrice by lazy { findViewById<TextView>(R.id.product_special_price) }
    private val installment by lazy { findViewById<TextView>(R.id.product_installment) }
    private val variationsContainer by lazy { findViewById<LinearLayout>(R.id.product_variations) }
    private val quantity by lazy { findViewById<MibevelProductVariationQuantity>(R.id.product_quantity) }
    private val notifyMe by lazy { findViewById<MibevelButton>(R.id.product_notify_me) }
    private val skuList by lazy { findViewById<MibevelButton>(R.id.product_sku_list) }
    private val gifts by lazy { findViewById<LinearLayout>(R.id.product_gifts) }
    private val widgets by lazy { findViewById<LinearLayout>(R.id.product_widgets) }
    private val addToCart by lazy { findViewById<MibevelButton>(R.id.product_add_to_cart) }

    /**
     * For the related products list: its quick add and its product cards, which open another
     * product page for a result.
     */
    private val cartHelper by lazy { CartProductActivityHelper(this) }
    private val openProductHelper by lazy { OpenProductHelper(this, cartHelper) }

    private val imagesAdapter = ImagesAdapter()

    /**
     * Set in showProduct; the pickers, widgets and SKU updates all run after it.
     */
    private lateinit var product: Product
    /**
     * Replaced by buildVariationTree; products without ordered variations keep this empty tree.
     */
    private var root = ProductVariationTree.create()
    /**
     * A picker's index in this list equals its level in the tree and its position in
     * OrderedVarations.
     */
    private val pickers = mutableListOf<MibevelProductVariation>()
    /**
     * Null until every level is chosen, or when the product has no SKUs.
     */
    private var selectedSku: Sku? = null

    /**
     * Views told about each SKU choice (the freight simulation, and module views that ask for it).
     */
    private val skuWidgets = mutableListOf<BaseProductScreenWidget>()
    /**
     * Told about every choice, including a null SKU when the choice is cleared.
     */
    private val skuChangeViews = mutableListOf<ProductActivitySkuChangeNotify>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setDisplayHomeAsUpEnabled(true)

        images.adapter = imagesAdapter
        // The list price is drawn struck through, next to the price actually charged.
        listPrice.paintFlags = listPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        addToCart.setOnClickListener { onAddToCartClick() }
        notifyMe.setOnClickListener { openNotifyMe() }
        skuList.setOnClickListener { openSkuList() }

        loadProduct()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // OpenProductHelper gets the result first, for pages opened from the related products
        // list; it returns true when it handled the result.
        if (openProductHelper.onActivityResult(requestCode, resultCode, data)) return

        if (requestCode == REQUEST_SKU_LIST) {
            // RESULT_OK from the SKU list means products were added there, so this page closes the
            // same way a purchase here does.
            if (resultCode == Activity.RESULT_OK) onAddedToCart()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun loadProduct() {
        val json = intent.getStringExtra(EXTRA_PRODUCT)
        // A full product in the intent wins over every other source. JSON that fails to parse, or
        // parses to null, closes the page.
        if (json != null) {
            val product = try {
                Gson().fromJson(json, Product::class.java)
            } catch (e: Exception) {
                null
            }
            if (product != null) {
                showProduct(product)
            } else {
                finish()
            }
            return
        }

        // as? gives null when the extra is missing or is not a SearchCriteria.
        val criteria = intent.getSerializableExtra(EXTRA_SEARCH_PRODUCT) as? SearchCriteria
        val realProductId = intent.getStringExtra(EXTRA_REAL_PRODUCT_ID)
        // A deep link with a single path segment ("product/123") brings only the data.
        val productId = intent.getStringExtra(EXTRA_PRODUCT_ID) ?: intent.data?.lastPathSegment

        // Sources are tried in this order: criteria, then real product id, then product id. With
        // none of them the page closes.
        when {
            criteria != null -> searchProduct(criteria)
            realProductId != null -> getProduct(realProductId)
            // A plain product id is looked up through search rather than through getProduct.
            productId != null -> searchProduct(SearchCriteria().apply { this.productId = productId })
            else -> finish()
        }
    }

    /**
     * The product is the first one the criteria finds.
     */
    private fun searchProduct(criteria: SearchCriteria) {
        showLoadingDialog()
        SearchService.getInstance().search(criteria, object : SearchCallback.SearchReturn {
            override fun returnSuccess(result: SearchResult) {
                dismissLoadingDialog()
                // A null or empty product list shows a toast and closes the page.
                val product = result.products?.firstOrNull()
                if (product == null) {
                    Toast.makeText(this@ProductActivity, R.string.label_no_products_found, Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    showProduct(product)
                }
            }

            override fun returnError(error: MibevelError) {
                onLoadError(error)
            }
        })
    }

    private fun getProduct(realProductId: String) {
        showLoadingDialog()
        SearchService.getInstance().getProduct(realProductId, object : SearchCallback.ProductReturn {
            override fun returnSuccess(result: Product) {
                dismissLoadingDialog()
                showProduct(result)
            }

            override fun returnError(error: MibevelError) {
                onLoadError(error)
            }
        })
    }

    /**
     * There is nothing to show without the product, so an error closes the page after showing the
     * message.
     */
    private fun onLoadError(error: MibevelError) {
        dismissLoadingDialog()
        showError(error)
        finish()
    }

    private fun showProduct(product: Product) {
        // A response that arrives after the page started finishing does not build the page.
        if (isFinishing) return
        this.product = product
        ExternalApis.sendOpenProduct(product, null)

        title = product.name
        name.text = product.name

        val skus = product.skus.orEmpty()
        // For example, three SKUs get pickers and the SKU list button, while a single SKU gets
        // only the pickers.
        if (skus.isNotEmpty()) createVariations()
        // More than one SKU can also be bought together from the SKU list.
        if (skus.size > 1) skuList.visible()

        addWidgets()
        // Filling every level from 0 settles the first SKU and the state of the buttons and price.
        updateVariations(0)
    }

    /**
     * One picker per ordered variation: type 2 is a colour grid, 1 a size grid, any other a list.
     */
    private fun createVariations() {
        // Without ordered variations no picker is made, and updateVariations then takes
        // ProductHelper.getSkuAvailable directly.
        val orderedVariations = product.OrderedVarations ?: return
        // Tree levels and pickers follow this order.
        orderedVariations.sort()
        // The tree is built after sorting so that its levels line up with the pickers made below.
        buildVariationTree()

        for ((index, variation) in orderedVariations.withIndex()) {
            val isLast = index == orderedVariations.size - 1
            val picker = when (variation.type) {
                // The colour picker also gets the product's realId.
                2 -> MibevelProductVariationColor(this, product.realId, variation, this, index, true, false, isLast)
                1 -> MibevelProductVariationSize(this, variation, this, index, true, false, isLast)
                else -> MibevelProductVariationDefault(this, variation, this, index, true, false, isLast)
            }
            pickers.add(picker)
            variationsContainer.addView(picker)
        }
    }

    /**
     * One level per ordered variation, from the first value each SKU has for it. A value can be
     * picked when some SKU under it is in stock, and its node then holds such a SKU.
     */
    private fun buildVariationTree() {
        root = ProductVariationTree.create()
        // position is the SKU's index in product.skus and is stored as the node's skuPosition.
        for ((position, sku) in product.skus.withIndex()) {
            var node = root
            for (variation in product.OrderedVarations) {
                // A SKU without a value for some variation stops there and adds nodes only for the
                // levels before it. For example, a SKU with a colour but no size adds only its
                // colour node.
                val value = sku.variations?.get(variation.name)?.firstOrNull() ?: break
                var child = node.getNode(value)
                // A new node first holds the first SKU that reaches it, whether or not that SKU is
                // in stock.
                if (child == null) {
                    child = ProductVariationTree(value, variation)
                    child.parent = node
                    child.sku = sku
                    child.skuPosition = position
                    node.addNode(child)
                }
                // The first in-stock SKU to pass through a disabled node enables it and takes its
                // place; later SKUs find it enabled and leave it alone. Example: A (Blue/M, out of
                // stock) then B (Blue/L, in stock). Blue is created with A and then switches to B,
                // M keeps A disabled, and L holds B enabled.
                if (sku.isAvailable && !child.isEnabled) {
                    child.isEnabled = true
                    child.sku = sku
                    child.skuPosition = position
                }
                node = child
            }
        }
    }

    /**
     * Refills the pickers from level `from` on. A level can be chosen once every level before it
     * is; until then it shows its values disabled. The SKU is known when every level is chosen.
     */
    private fun updateVariations(from: Int) {
        // Follows the selections of the levels before from. It stops at the first selection
        // without a matching node, and depth ends as the number of levels matched.
        var node = root
        var depth = 0
        while (depth < from && depth < pickers.size) {
            node = node.getNode(pickers[depth].selected) ?: break
            depth++
        }

        // With canShowSingleVariation off, the pickers are told to hide a variation that has only
        // one value.
        val hideSingle = !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation)
        for (level in from until pickers.size) {
            // Only the level just below the matched path can be chosen; deeper levels are listed
            // but disabled.
            val enabled = depth == level
            // Gathers the values level - depth + 1 steps below the matched node. From 0 with
            // nothing matched: level 0 takes the root's children, and level 1 takes the children
            // of all of them, merged by name.
            val options = nodesAtLevel(node, level - depth + 1)
            // A picker picks by itself when a single value is left.
            val picked = pickers[level].updateList(options.toTypedArray(), enabled, hideSingle, true, product.ImageColorsPerVariation)
            // Only a level that ends up with a selection moves the walk down, which makes the next
            // level the enabled one.
            if (enabled && picked) {
                node.getNode(pickers[level].selected)?.let {
                    node = it
                    depth++
                }
            }
        }

        // Example with two pickers: depth 2 gives the leaf node's SKU, while depth 1 gives null,
        // which means not chosen yet.
        val sku = when {
            product.skus.isNullOrEmpty() -> null
            pickers.isEmpty() -> ProductHelper.getSkuAvailable(product)
            depth == pickers.size -> node.sku
            else -> null
        }
        onSkuChanged(sku)
    }

    /**
     * Expands the node list one level per step, so 0 steps returns only from. distinctBy keeps the
     * first node for each name, so a value that appears under several parents is listed once.
     */
    private fun nodesAtLevel(from: ProductVariationTree, steps: Int): List<ProductVariationTree> {
        var nodes = listOf(from)
        repeat(steps) {
            nodes = nodes.flatMap { node -> (0 until node.childsSize).map { node.getNode(it) } }
        }
        return nodes.distinctBy { it.name }
    }

    override fun updateSelection(variationOffset: Int, selectedOption: HashMap<Int, String>?) {
        // A change at one picker refills only the levels after it; the levels before keep their
        // selections. For example, offset 0 refills from level 1.
        updateVariations(variationOffset + 1)
    }

    private fun onSkuChanged(sku: Sku?) {
        selectedSku = sku
        // Before a choice the page shows the SKU the product would most likely be bought in.
        val shown = sku ?: product.skus?.takeIf { it.isNotEmpty() }?.let { ProductHelper.getSkuAvailable(product) }
        showImages(shown)
        updatePrice(shown)
        // The buttons and gifts get the actual choice, not the SKU shown in its place.
        updateButtons(sku)
        updateGifts(sku)

        for (widget in skuWidgets) {
            // Each registered widget gets either the chosen SKU or a deselect call.
            if (sku == null) widget.onDeselectSku(product) else widget.onSelectSku(product, sku)
        }
        for (view in skuChangeViews) {
            view.onSkuChange(product, sku)
        }
    }

    private fun showImages(sku: Sku?) {
        // The screen width is used for both sides, so every image is requested as a square.
        val size = resources.displayMetrics.widthPixels
        // The SKU's images are used when it has any; otherwise the product's images are used.
        // Images without a URL for that size are dropped.
        val list = sku?.images?.takeIf { it.isNotEmpty() } ?: product.images.orEmpty()
        imagesAdapter.urls = list.mapNotNull { it.getUrl(size, size) }
        imagesAdapter.notifyDataSetChanged()
        images.currentItem = 0
    }

    private fun updatePrice(sku: Sku?) {
        val seller = sku?.let { ProductHelper.getSellerAvailable(it) }
        // Missing SKU, missing seller, stock out or a price of zero or less all show the
        // out-of-stock text and hide the other price lines.
        if (sku == null || seller == null || !sku.isAvailable || seller.Price <= 0f) {
            price.setText(R.string.error_product_out_of_stock)
            listOf(listPrice, specialPrice, installment, discount).forEach { it.gone() }
            return
        }

        // A special price (e.g. for bank slip) replaces the seller price and shows its label.
        val finalPrice = seller.SpecialPrice?.price ?: seller.Price
        price.text = PriceFormatter.format(finalPrice)
        val specialDescription = seller.SpecialPrice?.descriptionProductPage
        if (seller.SpecialPrice != null && !specialDescription.isNullOrEmpty()) {
            specialPrice.text = specialDescription
            specialPrice.visible()
        } else {
            specialPrice.gone()
        }

        // The discount is a whole percentage, truncated. List 100 and final 80 give 20; list 30
        // and final 20 give 33.
        if (seller.ListPrice > finalPrice) {
            listPrice.text = PriceFormatter.format(seller.ListPrice)
            listPrice.visible()
            discount.setDiscount(((seller.ListPrice - finalPrice) * 100 / seller.ListPrice).toInt())
        } else {
            listPrice.gone()
            discount.gone()
        }

        val best = seller.BestInstallment
        // Installments are shown only when the best plan has more than one payment.
        if (best != null && best.count > 1) {
            installment.text = InstallmentHelper.getFormattedInstallment(this, best)
            installment.visible()
        } else {
            installment.gone()
        }
    }

    /**
     * Without a choice the button stays enabled and asks for the variations. A chosen SKU out of
     * stock disables it. Notify-me is offered while some SKU is out of stock: the pickers can't
     * choose such a SKU, so NotifyMeActivity lets the user pick among them.
     */
    private fun updateButtons(sku: Sku?) {
        val skus = product.skus.orEmpty()
        // With no choice, the product counts as unavailable only when no SKU is in stock. For
        // example, one in-stock SKU out of three keeps the button enabled.
        val unavailable = if (sku != null) !sku.isAvailable else skus.none { it.isAvailable }
        if (skus.isEmpty() || unavailable) {
            addToCart.isEnabled = false
            addToCart.setColor(4, ContextCompat.getColor(this, R.color.gray))
            addToCart.setText(R.string.error_product_out_of_stock)
        } else {
            addToCart.isEnabled = true
            addToCart.setColor(3)
            // Text set in the store configuration replaces the default buy label when it is not
            // empty.
            addToCart.text = StoreConfig.getString(ConfigurationEnum.buyButtonText).takeUnless { it.isNullOrEmpty() }
                    ?: getString(R.string.label_buy)
        }
        if (skus.any { !it.isAvailable }) notifyMe.visible() else notifyMe.gone()
        if (skus.isEmpty() || unavailable) quantity.gone() else quantity.visible()
    }

    private fun updateGifts(sku: Sku?) {
        gifts.removeAllViews()
        // Old gifts are cleared first, so clearing the choice, or a SKU whose seller has no id,
        // leaves the list empty without a request.
        val skuId = sku?.id ?: return
        val sellerId = ProductHelper.getSellerAvailable(sku).Id ?: return

        // A failed request is ignored, and the gift list stays empty.
        ProductManager.getGifts(DTOGetGifts(skuId, 1, sellerId), ServiceObserver.create<List<ProductGift>>(
                success = { list ->
                    // A later choice may have replaced this SKU while the request ran.
                    if (selectedSku === sku) {
                        for (gift in list) {
                            gifts.addView(MibevelProductGift(this).apply { setProductGift(gift) })
                        }
                    }
                },
                error = { }
        ))
    }

    /**
     * The parts below the buy box, each built for this product.
     */
    private fun addWidgets() {
        // the subscription module gives its view only when the store enables it
        SubscriptionProductDetailView.getInstance()?.getProductDetailView(widgets, product, false)?.let { widgets.addView(it) }

        // Freight only makes sense for products with SKUs. It is registered in skuWidgets so it
        // follows each choice.
        if (!product.skus.isNullOrEmpty()) {
            val freight = MibevelProductFreight(this, product, false)
            skuWidgets.add(freight)
            widgets.addView(freight)
        }

        if (!product.description.isNullOrEmpty()) {
            widgets.addView(MibevelProductDescription(this, false).apply { setDescription(product) })
        }

        val specifications = product.orderedSpecifications.orEmpty()
        // The last specification is flagged so it can be drawn differently.
        for ((index, specification) in specifications.withIndex()) {
            widgets.addView(MibevelSpecification(this, specification, index == specifications.size - 1))
        }

        // The reminders view is registered for each SKU interface it implements.
        RemindersProductDetailView.getInstance()?.getProductDetailView(widgets, product, false)?.let {
            if (it is BaseProductScreenWidget) skuWidgets.add(it)
            if (it is ProductActivitySkuChangeNotify) skuChangeViews.add(it)
            widgets.addView(it)
        }

        if (product.realId != null) {
            widgets.addView(MibevelRatingProductList(this, product, false))
        }

        // Related products need a numeric realId; a non-numeric id skips the list.
        product.realId?.toIntOrNull()?.let {
            val request = RelatedProductRequest(it, getString(R.string.product_related_title), false)
            widgets.addView(MibevelRelatedProductList(this, FastGridProductImplement(this, cartHelper, openProductHelper), request))
        }
    }

    private fun onAddToCartClick() {
        val sku = selectedSku
        if (sku == null) {
            scrollToVariationsWithDialog()
            return
        }

        // A quantity that is not a number counts as 1.
        val count = quantity.selected.toIntOrNull() ?: 1
        showLoadingDialog()
        CartProductManager.getInstance().addProduct(product, sku, count, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoadingDialog()
                onAddedToCart()
            }

            override fun onError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        }, "product_detail")
    }

    /**
     * The caller shows the added products (OpenProductHelper), so the page closes.
     */
    private fun onAddedToCart() {
        consumeCartMessages()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Called when something needs a SKU before one is chosen (the buy button, the freight box).
     */
    override fun scrollToVariationsWithDialog() {
        // Scrolls first so the pickers are in view when the dialog is closed.
        scroll.scrollVerticalTo(variationsContainer)
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(R.string.label_choose_model)
            setOkText(android.R.string.ok)
        }.show()
    }

    private fun openNotifyMe() {
        val intent = Intent(this, NotifyMeActivity::class.java)
        // Notify-me gets the whole product as JSON under the same key this page reads.
        intent.putExtra(EXTRA_PRODUCT, Gson().toJson(product))
        startActivity(intent)
    }

    private fun openSkuList() {
        val intent = Intent(this, ProductSkuListActivity::class.java)
        intent.putExtra(ProductSkuListActivity.EXTRA_PRODUCT, Gson().toJson(product))
        // Started for a result so onActivityResult can close this page when the list adds
        // products.
        startActivityForResult(intent, REQUEST_SKU_LIST)
    }

    private inner class ImagesAdapter : PagerAdapter() {
        /**
         * Replaced as a whole by showImages, followed by notifyDataSetChanged.
         */
        var urls: List<String> = emptyList()

        override fun getCount() = urls.size

        /**
         * Each page's key object is the ImageView itself.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            // Glide is tied to the activity's lifecycle. It shows the placeholder while loading
            // and the error drawable if the image fails.
            Glide.with(this@ProductActivity)
                    .load(urls[position])
                    .apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.product_error))
                    .into(image)
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        // Pages are rebuilt when another SKU brings other images.
        override fun getItemPosition(obj: Any) = POSITION_NONE
    }

    companion object {
        private const val EXTRA_PRODUCT = "Product"
        private const val EXTRA_SEARCH_PRODUCT = "SearchProduct"
        private const val EXTRA_REAL_PRODUCT_ID = "RealProductId"
        private const val EXTRA_PRODUCT_ID = "ProductId"
        private const val REQUEST_SKU_LIST = 7895
    }
}
