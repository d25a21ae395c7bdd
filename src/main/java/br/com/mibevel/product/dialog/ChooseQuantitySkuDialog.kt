/*
 * Presents a dialog where the shopper picks one of a product's skus by stepping through its
 * variations, then a quantity, and hands the result to a listener. The constructor inflates the
 * layout and calls init, which shows prices and the image of a default sku. initProduct then
 * builds a tree of variation values from every sku, makes one pager page per variation plus a
 * quantity page, and refreshes the choices. Each selection comes back through updateSelection,
 * which rebuilds the levels below it and sets selectedSku once a full path reaches a sku.
 * onAddClick reports that sku and quantity, or points to the first unselected page when there is
 * none.
 */
package br.com.mibevel.product.dialog

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rd.animation.type.AnimationType
import java.util.Stack

open class ChooseQuantitySkuDialog @JvmOverloads protected constructor(protected val mContext: Context, var listener: Listener?, protected var product: Product, protected val type: Type = Type.CART, protected val sku: Sku? = null) : AppCompatDialog(mContext), MibevelProductVariation.ListenerSimple {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, listener: Listener?, product: Product, type: Type = Type.CART, sku: Sku? = null): ChooseQuantitySkuDialog {
            // Asks the product module for an object under the builder key, passing the arguments
            // as a BuilderArguments. If nothing comes back, or the result is not a
            // ChooseQuantitySkuDialog, this class is built directly with the same arguments.
            return Controller.getModuleInterface(ModuleName.PRODUCT)?.createObject(CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER, ChooseQuantitySkuDialog.BuilderArguments(context, listener, product, type, sku)) as? ChooseQuantitySkuDialog ?: ChooseQuantitySkuDialog(context, listener, product, type, sku)
        }

        const val CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER = "CreateChooseQuantitySkuDialogBuilder"
    }

    interface Listener {
        fun onSelected(product: Product, sku: Sku, quantity: Int)
    }

    /**
     * CART shows the store's buy text and disables the button for unavailable skus. SHOPPING_LIST
     * shows the advance label and keeps the button enabled whatever the stock.
     */
    enum class Type {
        CART,
        SHOPPING_LIST
    }

    protected data class BuilderArguments(val context: Context, val listener: Listener?, val product: Product, val type: Type, val sku: Sku?)

    /**
     * Counts the nodes added under root by createProductionVariationTree, and sizes the scratch
     * array in updateAllVariations.
     */
    var productVariationTreeSize = 0
    private var totalVariations = 0

    protected var root = ProductVariationTree.create()
    private val theme: MibevelTheme by WeakLazy {
        StoreTheme.getInstance().mibevelTheme
    }

    private val favorite_product_icon : CheckBox? by lazy { findViewById<CheckBox>(R.id.favorite_product_icon) }
    private val dialog_choose_add_cart_button : MibevelButton? by lazy { findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button) }
    private val dialog_choose_quantity_product_title: TextView? by lazy { findViewById<TextView>(R.id.dialog_choose_quantity_product_title) }
    private val dialog_choose_quantity_product_view_pager_variations: ViewPager? by lazy { findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations) }
    private val dialog_choose_quantity_product_dots_variations: MibevelPageIndicator? by lazy { findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations) }
    private val dialog_choose_quantity_product_list_price: MibevelTextView? by lazy { findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price) }
    private val dialog_choose_quantity_product_best_installment: MibevelTextView? by lazy { findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_best_installment) }
    private val dialog_choose_quantity_product_price: MibevelTextView? by lazy { findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price) }
    private val dialog_choose_quantity_product_slip_direct: MibevelTextView? by lazy { findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_slip_direct) }
    private val dialog_choose_quantity_product_progressbar: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar) }
    private val dialog_choose_quantity_product_image: ImageView? by lazy { findViewById<ImageView>(R.id.dialog_choose_quantity_product_image) }
    private val dialog_choose_quantity_product_warning_variations: TextView? by lazy { findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations) }

    /**
     * Looks up the same view id as dialog_choose_quantity_product_view_pager_variations, and
     * addButton below shares an id with dialog_choose_add_cart_button, so both names reach one
     * widget.
     */
    protected val pager: ViewPager? by lazy { findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations) }
    protected val addButton: MibevelButton? by lazy { findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button) }
    /**
     * Number of visible pages meaning no variation needs a choice; with the default of 1 only the
     * quantity page is left.
     */
    protected var minimumViews = 1
    protected var selectedSku: Sku? = sku
    /**
     * Pages shown by the pager, in order. Views that end up GONE are removed, so a page index need
     * not equal a variation index.
     */
    protected val views = mutableListOf<View>()
    /**
     * Indexed like product.OrderedVarations, with null for variation types that get no widget,
     * plus the quantity widget appended last.
     */
    protected var variations = mutableListOf<MibevelProductVariation?>()

    protected val adapter: PagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            container.addView(view)
            return view
        }

        override fun getCount() = views.size

        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so pages removed from views vanish from the screen.
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun isViewFromObject(view: View, obj: Any) = view == obj
    }

    init {
        // The layout must be set before any lazy view field is first read, because each one
        // resolves through findViewById on this content.
        setContentView(R.layout.dialog_choose_quantity_product)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        init()
        FavoriteCheckboxHelper.init(context, favorite_product_icon, product)
    }

    /**
     * Called by a variation widget when its value changes. Levels after index are rebuilt without
     * hiding single-value variations, then the pager moves to the first page with no selection.
     * When every page has one, the past-the-end index is clamped by ViewPager to the last page.
     */
    override fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>?) {
        hideWarning()
        updateAllVariations(index + 1, false)
        adapter.notifyDataSetChanged()
        pager?.currentItem = getNextNonSelectedVariation() ?: variations.size
    }

    /**
     * Sets button text and favorite icon by configuration, bails out for products without skus,
     * then builds the pages and the installment line.
     */
    open protected fun init() {
        if (type == Type.CART) {
            addButton?.text = StoreConfig.getString(ConfigurationEnum.buyButtonText) ?: context.getText(R.string.label_add)
        } else {
            addButton?.setText(R.string.label_advance)
        }
        if (StoreConfig.getBoolean(ConfigurationEnum.hasFavorite)) {
            favorite_product_icon?.visible()
        } else {
            favorite_product_icon?.gone()
        }
        dialog_choose_quantity_product_title?.text = product.name
        if (product.skus == null || product.skus.isEmpty()) {
            // Dismissal is posted through the title view instead of run here, since init runs
            // inside the constructor.
            dialog_choose_quantity_product_title?.post { dismiss() }
            return
        }
        dialog_choose_quantity_product_view_pager_variations?.adapter = adapter
        initProduct(product)
        dialog_choose_quantity_product_dots_variations?.apply {
            setViewPager(pager)
            setAnimationType(AnimationType.FILL)
            setRadius(7)
            setPadding(15)
            visible()
        }
        // Installments come from the constructor sku, or from ProductHelper's available sku when
        // none was given.
        val temp = sku ?: ProductHelper.getSkuAvailable(product)
        val seller = ProductHelper.getSellerAvailable(temp)
        val bestInstallment = seller.BestInstallment
        val listPrice = seller.ListPrice
        val price = seller.Price
        // List prices are always drawn struck through; updatePrice only decides whether the view
        // is visible.
        dialog_choose_quantity_product_list_price?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        // The elvis binds tighter than ==, so a missing installment counts as a value of 0 and
        // hides the line.
        if (bestInstallment?.value ?: 0.0f == 0.0f) {
            dialog_choose_quantity_product_best_installment?.gone()
        } else {
            bestInstallment?.let { it ->
                val installmentText = it.installmentLabelAddProductModal
                dialog_choose_quantity_product_best_installment?.text = context.getString(R.string.label_installments_up_to, it.count, PriceFormatter.format(it.value)) + " " + installmentText
                theme.getInstallmentPriceColor().formattedColor?.let { dialog_choose_quantity_product_best_installment?.setTextColor(it) }
            }
        }
        findViewById<ImageView>(R.id.dialog_choose_quantity_close)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Picks a default sku: the constructor sku, else the first available one, else the first sku.
     * Its price, image and button are shown before any variation is resolved.
     */
    open protected fun initProduct(product: Product) {
        val sku = sku ?: product.skus.filter { it.isAvailable }.firstOrNull() ?: product.skus[0]
        updatePrice(sku)
        updateImage(sku)
        updateButton(sku)
        variations = MutableList(product.OrderedVarations.size) { null }
        var i = 0
        // Sorting comes before the tree is built, so tree levels and the j indices of variations
        // follow the same order.
        product.OrderedVarations.sort()
        createProductionVariationTree()
        for (j in 0 until product.OrderedVarations.size) {
            // Type codes 2, 1 and 0 get color, size and default widgets. Any other code leaves
            // variations[j] null and adds no page. The last flag is true only for the first widget
            // made, counted by i.
            when (product.OrderedVarations[j].type) {
                2 -> {
                    val mpvc = MibevelProductVariationColor(context,
                            product.realId,
                            product.OrderedVarations[j], this@ChooseQuantitySkuDialog,
                            j, true, false, i == 0)
                    variations[j] = mpvc
                    views.add(mpvc)
                    i++
                }
                1 -> {
                    val mpvs = MibevelProductVariationSize(context,
                            product.OrderedVarations[j], this@ChooseQuantitySkuDialog,
                            j, true, false, i == 0)
                    variations[j] = mpvs
                    views.add(mpvs)
                    i++
                }
                0 -> {
                    val mpvd = MibevelProductVariationDefault(context,
                            product.OrderedVarations[j], this@ChooseQuantitySkuDialog,
                            j, true, false, i == 0)
                    variations[j] = mpvd
                    views.add(mpvd)
                    i++
                }
            }
        }
        // The quantity widget always goes last in both lists; onAddClick reads the quantity from
        // variations.last().
        val mpvQuantity = MibevelProductVariationQuantity(context, null)
        views.add(mpvQuantity)
        variations.add(mpvQuantity)
        // Hides variations with a single value unless the store allows showing them.
        updateAllVariations(0, !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation))

        if (selectedSku == null) {
            if (this.sku != null) {
                selectedSku = this.sku
            } else if (views.count { it.visibility != View.GONE } == minimumViews) {
                selectedSku = sku
            }
        }
        views.listIterator().apply {
            while (this.hasNext()) {
                if (this.next().visibility == View.GONE) {
                    this.remove()
                }
            }
        }
        adapter.notifyDataSetChanged()

        // Presets every typed widget to the first value the chosen sku holds for that type name.
        // This needs each such name present in the sku's variations with at least one value. The
        // pager then jumps to the end, which ViewPager clamps to the quantity page.
        selectedSku?.let { selectedSku ->
            for (variation in variations) {
                variation?.let {
                    it.type?.let { type ->
                        variation.selected = selectedSku.variations!![type.name]!![0]
                    }
                }
            }
            dialog_choose_quantity_product_view_pager_variations?.currentItem = adapter.count
        }
        dialog_choose_add_cart_button?.setOnClickListener { onAddClick() }
    }

    // Builds a tree of variation values, one level per ordered variation, from every sku
    private fun createProductionVariationTree() {
        // Stack frame of the walk: the tree node to attach children to, the index into the sku's
        // value list for this level, and that level's variation.
        class ForStack {
            var node: ProductVariationTree? = null
            var position: Int = 0
            var variation: OrderVariation? = null
        }

        val dummy = OrderVariation()
        root = ProductVariationTree("root", dummy)
        productVariationTreeSize = 0
        if (product.OrderedVarations.isEmpty()) return
        // For each sku, a depth-first walk over every combination of its values, one level per
        // ordered variation. For example, with levels [Color, Size] and a sku holding Color [Red]
        // and Size [P, M], root gains Red with children P and M: 3 nodes. A later sku with Red and
        // G reuses Red and adds only G, for 4 in all.
        for (i in 0 until product.skus.size) {
            var position = ForStack()
            val stack = Stack<ForStack>()
            position.variation = product.OrderedVarations[0]
            position.position = 0
            position.node = root
            if (product.skus[i].variations == null) continue

            // The walk for this sku ends once the current level's name is missing from its
            // variations.
            while (product.skus[i].variations!![position.variation!!.name] != null && position.position <= product.skus[i].variations!![position.variation!!.name]!!.size) {
                // This level's values are used up: go back to the parent frame and move to its
                // next value, or finish the sku at the top level.
                if (position.position == product.skus[i].variations!![position.variation!!.name]!!.size) {
                    if (stack.size == 0) break
                    position = stack.pop()
                    position.position++
                    continue
                }
                val current = position.node!!
                var next: ProductVariationTree? = current.getNode(product.skus[i].variations!![position.variation!!.name]!![position.position])
                if (next == null) {
                    // A new node keeps the sku and index that created it, and later skus sharing
                    // this prefix do not replace them. It is enabled when any seller has stock.
                    next = ProductVariationTree(product.skus[i].variations!![position.variation!!.name]!![position.position], position.variation)
                    next.parent = position.node!!
                    next.setSkuPosition(i)
                    next.setSku(product.skus[i])
                    if (product.skus[i].sellers != null) {
                        for (seller in product.skus[i].sellers!!) {
                            if (seller.Quantity > 0) {
                                next.setEnabled(true)
                                break
                            }
                        }
                    }
                    position.node!!.addNode(next)

                    productVariationTreeSize++
                }

                // Has next variation
                if (stack.size + 1 < product.OrderedVarations.size) {
                    // The level index is the stack depth after the push, so the new frame takes
                    // the next ordered variation.
                    stack.push(position)
                    position = ForStack()
                    position.position = 0
                    position.node = next
                    position.variation = product.OrderedVarations[stack.size]
                    continue
                }
                // At the last level, move to the next value of the same level.
                position.position++
            }
        }
    }

    private fun isAvailable(sku: Sku?): Boolean {
        // Only the first seller counts: it must have stock and a price above zero.
        return sku != null && sku.sellers.isNotEmpty() && sku.sellers[0].Quantity > 0 && !(sku.sellers[0].Price <= 0.0f)
    }

    /**
     * Follows the selected values of the first orderOffset levels down the tree. It then gives
     * each deeper level's widget the children found at that level and updates the price from the
     * first available child at level orderOffset.
     */
    protected fun updateAllVariations(orderOffset: Int, canHideSingleVariation: Boolean) {
        var node = root
        var i = 0
        while (i < orderOffset && i < product.OrderedVarations.size) {
            // Stops at the deepest node whose value matches. If a widget has no matching
            // selection, the walk halts there.
            node = node.getNode(variations[i]?.selected) ?: break
            i++
        }
        // Once every level is chosen, the node reached carries the selected sku. With no levels
        // that node is the root, which has none.
        if (orderOffset == (product.OrderedVarations?.size ?: 0) && node.sku != null) {
            selectedSku = node.sku
            updateImage(node.sku)
            updatePrice(node.sku)
            updateButton(node.sku)
        } else {
            selectedSku = null
        }
        val nodes = mutableListOf<ProductVariationTree>()
        nodes.add(node)
        val aux = arrayOfNulls<ProductVariationTree>(productVariationTreeSize)
        // nodes.indices is fixed when the inner loop starts, so children added here are scanned
        // only at later levels. The type check keeps just the nodes whose children belong to level
        // j, and aux receives the k children found, in order.
        for (j in orderOffset until product.OrderedVarations.size) {
            var hasPrice = j != orderOffset
            var k = 0
            for (n in nodes.indices) {
                if (nodes[n].getChildsSize() != 0 && nodes[n].getNode(0).type == product.OrderedVarations[j]) {
                    for (l in 0 until nodes[n].getChildsSize()) {
                        if (!hasPrice && isAvailable(nodes[n].getNode(l).getSku())) {
                            hasPrice = true
                            updatePrice(nodes[n].getNode(l).getSku()!!)
                        }
                        aux[k] = nodes[n].getNode(l)
                        nodes.add(nodes[n].getNode(l))
                        k++
                    }
                }
            }
            val pv = variations[j]
            // When updateList returns true, the refresh starts again at orderOffset + 1 and this
            // pass ends.
            if (pv != null && pv.updateList(aux, j == orderOffset, canHideSingleVariation, true, product.ImageColorsPerVariation)) {
                updateAllVariations(orderOffset + 1, canHideSingleVariation)
                return
            }
        }
    }

    protected fun updatePrice(sku: Sku) {
        // A sku with no seller or a first-seller price of 0 shows the out-of-stock text and no
        // list price.
        if (sku.sellers.isEmpty() || sku.sellers[0].Price == 0f) {
            dialog_choose_quantity_product_price?.setText(R.string.error_product_out_of_stock)
            dialog_choose_quantity_product_list_price?.gone()
        } else {
            if (sku.sellers[0].SpecialPrice != null) {
                dialog_choose_quantity_product_slip_direct?.visible()
                // A special price replaces the shown price, with 0 used when it has no amount, and
                // its description is shown. Without one, the slip view is left as it was.
                dialog_choose_quantity_product_slip_direct?.text = sku.sellers[0].SpecialPrice.descriptionAddProductModal
                dialog_choose_quantity_product_price?.text = PriceFormatter.format(sku.sellers[0].SpecialPrice.price ?: 0f)
            } else {
                dialog_choose_quantity_product_price?.text = PriceFormatter.format(sku.sellers[0].Price)
            }
            val listPrice = sku.sellers[0].ListPrice
            // The list price is shown only when it differs from the regular price and is not 0.
            // For example, Price 80 and ListPrice 100 show 80 with 100 struck through.
            if (listPrice != sku.sellers[0].Price && listPrice != 0f) {
                dialog_choose_quantity_product_list_price?.visible()
                dialog_choose_quantity_product_list_price?.text = "${PriceFormatter.format(listPrice)}"
            } else {
                dialog_choose_quantity_product_list_price?.gone()
            }
        }
    }

    protected fun updateButton(sku: Sku) {
        // Shopping lists accept any sku; carts only available ones. Otherwise the button turns
        // gray, is disabled and reads out of stock.
        if (type == Type.SHOPPING_LIST || sku.isAvailable) {
            addButton?.setColor(3)
            addButton?.isEnabled = true
            if (type == Type.CART) {
                addButton?.text = StoreConfig.getString(ConfigurationEnum.buyButtonText) ?: context.getText(R.string.label_add)
            } else {
                addButton?.setText(R.string.label_advance)
            }
        } else {
            addButton?.setColor(4, ContextCompat.getColor(context, R.color.gray))
            addButton?.isEnabled = false
            addButton?.setText(R.string.error_product_out_of_stock)
        }
    }

    protected fun updateImage(sku: Sku) {
        // Uses the first image with a url or a tag, preferring its url. A tag has both size
        // placeholders replaced with 950.
        val temp = sku.images.filter { it.ImageUrl != null || it.ImageTag != null }.firstOrNull()
        var validUrl = when {
            !TextUtils.isEmpty(temp?.ImageUrl) -> temp?.ImageUrl
            !TextUtils.isEmpty(temp?.ImageTag) -> temp?.ImageTag?.replace("#width#", 950.toString())?.replace("#height#", 950.toString())
            else -> null
        }
        // With no usable url, the current image and progress bar are left unchanged.
        validUrl?.let {
            dialog_choose_quantity_product_progressbar?.visible()
            dialog_choose_quantity_product_image?.setImageDrawable(null)
            dialog_choose_quantity_product_image?.let {
                Glide.with(context)
                        .load(validUrl)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                dialog_choose_quantity_product_progressbar?.gone()
                                dialog_choose_quantity_product_image?.setImageResource(R.drawable.product_error)
                                // Returning false lets Glide go on with its normal handling after
                                // these callbacks hide the progress bar.
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                dialog_choose_quantity_product_progressbar?.gone()
                                return false
                            }
                        })
                        .into(it)
            }
        }
    }

    /**
     * Returns a pager page index, not a variations index, or null when every page has a value.
     * Each page is cast as a MibevelProductVariation.
     */
    private fun getNextNonSelectedVariation(): Int? {
        for ((index, variation) in views.map { it as MibevelProductVariation }.withIndex()) {
            if (variation.selected.isNullOrEmpty()) return index
        }
        return null
    }

    private fun showWarning() {
        dialog_choose_quantity_product_warning_variations?.visible()
        // Scrolling is posted so it runs after the warning, now visible, has been laid out.
        dialog_choose_quantity_product_warning_variations?.post {
            findViewById<ScrollView>(R.id.dialog_choose_quantity_product_scroll_view)?.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun hideWarning() {
        dialog_choose_quantity_product_warning_variations?.gone()
    }

    open protected fun onAddClick() {
        // The quantity may have been typed, so the keyboard is hidden first.
        KeyboardHelper.hide(context, pager)
        val sku = selectedSku
        if (sku == null) {
            showWarning()
            dialog_choose_quantity_product_view_pager_variations
                    ?.setCurrentItem(getNextNonSelectedVariation() ?: adapter.count)
        } else {
            // The quantity is the quantity widget's text as an Int, or 0 when it has none.
            listener?.onSelected(product = product, sku = sku, quantity = (variations.last()?.selected)?.toInt()
                    ?: 0)
        }
    }
}
