/*
 * Renders one freight group's delivery choice in checkout: a list of freight options, an optional
 * withdraw-in-store block, a date-and-time picker and a product preview. Taps from the adapter and
 * the date picker go to the presenter, which calls back through the contract's View methods to
 * fill, show or hide those parts. When a group has a follow-up group, the view builds a nested
 * instance of itself in the sub-selection area, so groups form a chain. Listener assignment and
 * the three validation methods walk that chain, checking this level first and then delegating to
 * the nested view.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelFreightProductsPreview
import br.com.mibevel.checkout.common.widget.CheckoutDateAndTimeSelectionView
import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import br.com.mibevel.utils.ui.widget.MibevelInformationView

import kotlin.jvm.JvmOverloads

class CheckoutAddressSelectFreightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
)
    :
    FrameLayout(context, attrs, defStyle),
    CheckoutAddressSelectFreightContract.View,
    CheckoutAddressSelectFreightAdapter.Listener,
    CheckoutDateAndTimeSelectionView.Listener {

    /**
     * Created eagerly with this view as its target, so it exists before the init block wires the
     * adapter and the date picker to callbacks that forward into it.
     */
    private val presenter = CheckoutAddressSelectFreightPresenter(this)
    private val subSelectionArea by lazy { findViewById<ViewGroup>(R.id.checkout_address_Select_freight_sub_selection) }
    private val freightList by lazy { findViewById<RecyclerView>(R.id.checkout_address_select_freight_list) }
    private val freightTitle by lazy { findViewById<TextView>(R.id.checkout_address_select_freight_title) }
    private val freightAdapter by lazy { CheckoutAddressSelectFreightAdapter(this) }
    private val dateTimeSelection by lazy { findViewById<CheckoutDateAndTimeSelectionView>(R.id.checkout_address_date_and_time_selection) }
    private val productsView by lazy { findViewById<MibevelFreightProductsPreview>(R.id.checkout_address_products_preview) }

    /**
     * Bundles the withdraw block with its placeholder, title and description so callers can toggle
     * visibility and click handling on one object.
     */
    private val withdrawOption by lazy {
        CheckoutAddressSelectFreightOptionContainer(
            findViewById(R.id.checkout_address_withdraw_information_block),
            findViewById(R.id.checkout_address_withdraw_information_place_holder),
            findViewById<TextView>(R.id.checkout_address_withdraw_information_title),
            findViewById<TextView>(R.id.checkout_address_withdraw_information_description)
        )
    }

    /**
     * Inflation must come before any lazy property is read, because each lazy runs findViewById
     * once and caches what it finds; reading one earlier would cache a missing view.
     */
    init {
        inflate(context, R.layout.widget_checkout_address_select_freight, this)
        freightList.layoutManager = LinearLayoutManager(context)
        freightList.adapter = freightAdapter
        dateTimeSelection.listener = this
    }


    override fun setFreightTitle(title: String?) {
        // The configured shipping title wins; without one, stores that only offer withdrawal get
        // the withdraw label and all others get the delivery label.
        val deliveryType = StoreConfig.getString(ConfigurationEnum.ShippingTitle)
            ?: if (StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)) context.getString(R.string.label_withdraw)
            else context.getString(R.string.label_delivery)

        // A null title uses the extra-items wording, an empty title shows the delivery type alone,
        // and any other title, such as a seller name, is combined with the delivery type.
        freightTitle.text = when {
            title == null -> context.getString(R.string.label_checkout_freight_group_title_extra_items, deliveryType)
            title.isEmpty() -> deliveryType
            else -> context.getString(R.string.label_resume_delivery_type_by_seller, deliveryType, title)
        }

    }

    override fun setFreightList(freights: List<FreightOptionViewModel>, position: Int) {
        freightAdapter.setFreights(freights, position)
    }

    override fun setSelectedFreight(position: Int) {
        freightAdapter.setSelected(position)
    }

    /**
     * Holds the nested view for a follow-up group; null while this group has none.
     */
    private var subSelectionView: CheckoutAddressSelectFreightView? = null
    override fun setSubFreightGroup(group: FreightByGroup?) {
        // No follow-up group: drop the nested views and forget the reference, so a later group
        // rebuilds them from scratch.
        if (group == null) {
            subSelectionArea.removeAllViews()
            subSelectionArea.gone()
            subSelectionView = null
            return
        }

        subSelectionArea.visible()

        // run returns its last expression, so subSelectionView ends up as the nested
        // CheckoutAddressSelectFreightView. The warning view and the 48-high spacer are only added
        // to the area for display. They are built once; later calls reuse the nested view and just
        // refill it.
        if (subSelectionView == null) {
            subSelectionView = MibevelInformationView(context).run {
                setDescription(context.getString(R.string.unavailable_delivery_product_text))
                foregroundGravity = Gravity.CENTER_VERTICAL
                setIsWarn()
                setTitle(null)
                subSelectionArea.addView(this)
                LinearLayout(context).apply {
                    layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 48)
                    subSelectionArea.addView(this)
                }

                CheckoutAddressSelectFreightView(context).apply {
                    this@CheckoutAddressSelectFreightView.subSelectionArea.addView(this)
                }
            }
        }

        // The stored listener is passed here as well because the nested view may be created after
        // setListener has already run.
        subSelectionView?.also { view ->
            listener?.also { view.setListener(it) }
            view.setFreight(group)
        }
    }

    override fun showSelectedWithdraw(group: FreightByGroup, freight: Freight?) {
        withdrawOption.visible()
        withdrawOption.setOnClickListener { RedirectController.redirect(context, ModuleName.WITHDRAW_IN_STORE, group) }

        // A null freight means no store has been picked yet, so only the placeholder shows and
        // every section below stays hidden until one is chosen.
        if (freight == null) {
            withdrawOption.showPlaceHolder()
            subSelectionArea.gone()
            subSelectionView?.gone()
            dateTimeSelection.gone()
            productsView.gone()

        } else {
            subSelectionView?.visible()
            withdrawOption.showContents()
            withdrawOption.setTitle(freight.description)

            // A null windows list counts as no windows, so it falls through to the formatted
            // delivery text.
            if (freight.availableDeliveryWindows?.isEmpty() == false) {
                withdrawOption.setDescription(context.getString(R.string.label_checkout_address_freight_withdraw_with_delivery_window_description))

            } else
                withdrawOption.setDescription(FreightFormatter.formatFreightDelivery(context, freight).capitalize())
        }
    }

    /**
     * Restores every section that the null-freight branch of showSelectedWithdraw hid.
     */
    override fun hideWithdrawOption() {
        subSelectionArea.visible()
        subSelectionView?.visible()
        dateTimeSelection.visible()
        productsView.visible()
        withdrawOption.gone()
        withdrawOption.setOnClickListener(null)
    }

    override fun showDeliveryWindow(freight: Freight) {
        dateTimeSelection.visible()
        dateTimeSelection.setFreight(freight)
    }

    override fun hideDeliveryWindow() {
        dateTimeSelection.gone()
    }

    override fun showProducts(freight: FreightByGroup) {
        productsView.visible()

        val products = freight.getProductsWithSelectedFreight()
        productsView.setProducts(products)
        productsView.setSeeAllProducts(context.getString(R.string.label_see_all_products_of_delivery)) {
            listener?.onClickSeeProducts(freight)
        }

        // The price line is filled only when the group has a selected freight; otherwise it is
        // cleared with null.
        freight.selected?.also {
            productsView.setFreightPrice(FreightFormatter.formatFreightPriceForList(context, it, it.selectedDeliveryWindows))
        } ?: productsView.setFreightPrice(null)
    }

    override fun hideProducts() {
        productsView.gone()
        // Also empties the product list so a hidden preview keeps no stale items.
        productsView.setProducts(listOf())
    }

    override fun onSelectFreight(freight: FreightOptionViewModel) {
        presenter.selectFreight(freight)
    }

    override fun onDeliveryWindowSelected(window: DeliveryWindow) {
        presenter.selectDeliveryWindow(window)
    }

    fun setFreight(freight: FreightByGroup) {
        presenter.setFreightGroup(freight)
    }

    private var listener: CheckoutAddressSelectFreightContract.Listener? = null
    fun setListener(listener: CheckoutAddressSelectFreightContract.Listener) {
        this.listener = listener
        presenter.setListener(listener)
        subSelectionView?.setListener(listener)
    }

    /**
     * Runs the checks in a fixed order and returns the first failing view: this view when no
     * freight is chosen, then the date picker, then the withdraw box. When this level passes, it
     * asks the nested view, giving null if the chain has none or all pass.
     */
    fun getInvalidView(): View? {
        return when {
            !presenter.hasSelectedFreight() -> this
            dateTimeSelection.isVisible() && !dateTimeSelection.isValid() -> dateTimeSelection
            withdrawOption.isVisible && !presenter.hasSelectedWithdraw() -> withdrawOption.box
            else -> subSelectionView?.getInvalidView()
        }
    }

    /**
     * Uses the same order as getInvalidView, so the dialog shown matches the view that check
     * reports.
     */
    fun showInvalidDialog() {
        when {
            !presenter.hasSelectedFreight() -> showErrorDialog(R.string.dialog_checkout_address_unselected_freight_error)
            dateTimeSelection.isVisible() && !dateTimeSelection.isValid() -> {
                dateTimeSelection.showInvalidDialog()
            }
            withdrawOption.isVisible && !presenter.hasSelectedWithdraw() -> {
                showErrorDialog(R.string.dialog_checkout_address_unselected_withdraw_error)
            }
            else -> subSelectionView?.showInvalidDialog()
        }
    }

    /**
     * A missing nested view counts as valid, so a group without a follow-up passes once its own
     * checks pass.
     */
    fun isValid(): Boolean = when {
        !presenter.hasSelectedFreight() -> false
        dateTimeSelection.isVisible() && !dateTimeSelection.isValid() -> false
        withdrawOption.isVisible && !presenter.hasSelectedWithdraw() -> false
        else -> subSelectionView?.isValid() ?: true
    }

    /**
     * Shows an error dialog with a fixed title and the given message text.
     */
    private fun showErrorDialog(@StringRes message: Int) {
        MibevelDialog(context, MibevelDialog.Type.ERROR)
            .apply {
                setTitle(R.string.title_oops)
                setDescription(message)
                show()
            }
    }
}
