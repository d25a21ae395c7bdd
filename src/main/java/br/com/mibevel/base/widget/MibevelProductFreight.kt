/*
 * A product-screen view that takes a postal code and, once a SKU is selected, asks the cart
 * service for freight options and shows the cheapest one. Scrolling, loading-dialog and
 * error-handling callbacks come from the host context when it implements them. Selecting or
 * deselecting a SKU resets the shown quote and toggles a disabled overlay. Completing the
 * postal-code field runs calculateFreight, which builds a one-item simulation and sends it to the
 * cart service with freightsReturn as callback. The complete listener only calculates while
 * canUpdateFreight is set, so clearing the field during a reset starts no request.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.cart.presentation.freight.simulation.FreightSimulationDialog
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightSimulation
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.widget.MibevelEditText

import java.util.ArrayList
import java.util.Collections

/**
 * Custom view used to display freight in Product Screen.
 */
class MibevelProductFreight constructor(context: Context, private val product: Product, hideSeparator: Boolean) : LinearLayout(context), BaseProductScreenWidget, View.OnClickListener {

    /**
     * Set in init only when the context implements the interface; every use goes through ?., so a
     * host without it just skips that behaviour.
     */
    var productScreenScroll: ProductScreenScroll? = null
    var loadingDialogInterface: LoadingDialogInterface? = null
    var errorHandlerInterface: ErrorHandlerInterface? = null

    private val view: View
    private val cep: FieldHelper
    private val freightPrice: TextView
    private val freightLabel: TextView
    private val freightDescription: TextView
    private val freightValuesContainer: View
    private val freightDisabledArea: View
    private val productFreightMoreOptions: TextView
    private val productFreightNoAvailable: TextView

    /**
     * Cleared during SKU resets and while a simulation is pending, and set again when the reset
     * finishes or the request answers.
     */
    private var canUpdateFreight: Boolean = false

    init {

        if (context is ProductScreenScroll)
            productScreenScroll = context

        if (context is LoadingDialogInterface)
            loadingDialogInterface = context

        if (context is ErrorHandlerInterface)
            errorHandlerInterface = context

        // With this as root, the layout is attached here and the returned view is this widget
        // itself, so later background changes on view paint the whole widget.
        view = View.inflate(context, R.layout.widget_product_freight, this)

        cep = FieldHelper.Utils.getInstance().forPostalCode(view.findViewById(R.id.widget_product_freight_cep))
        freightPrice = view.findViewById(R.id.widget_product_freight_price)
        freightLabel = view.findViewById(R.id.widget_product_freight_label)
        freightDescription = view.findViewById(R.id.widget_product_freight_price_description)
        freightValuesContainer = view.findViewById(R.id.widget_product_freight_values)
        freightDisabledArea = view.findViewById(R.id.widget_product_freight_disabled_click)
        freightDisabledArea.setOnClickListener(this)
        productFreightMoreOptions = view.findViewById(R.id.widget_product_freight_more_options)
        productFreightNoAvailable = view.findViewById(R.id.widget_product_freight_no_available_freight)
        if (hideSeparator) {
            view.findViewById<View>(R.id.product_separator).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.product_separator).visibility = View.VISIBLE
        }
        // Installs keyboard-hiding touch listeners on the whole inflated tree.
        setupUI(view)
        // Fires when the postal code is fully typed; the flag keeps resets and pending requests
        // from starting another simulation.
        cep.setOnCompleteListener {
            if (canUpdateFreight)
                calculateFreight()
        }
        cep.editText.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) KeyboardHelper.hide(this@MibevelProductFreight.context, this@MibevelProductFreight.rootView) }
        // Starts deselected, with the overlay shown and the field empty; the flag is only set
        // afterwards, so this initial clearing starts no request.
        onDeselectSku(product)
        canUpdateFreight = true
    }

    /**
     * Any earlier quote and postal code are discarded because they belong to the previous SKU.
     */
    override fun onSelectSku(product: Product, sku: Sku) {
        canUpdateFreight = false
        selectedSku = sku
        cleanFreightCalc()
        freightDisabledArea.gone()
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteColor))
        canUpdateFreight = true
    }

    /**
     * The overlay covers the freight area so taps reach onClick instead of the field.
     */
    override fun onDeselectSku(product: Product) {
        canUpdateFreight = false
        selectedSku = null
        cleanFreightCalc()
        freightDisabledArea.visible()
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.disabled_background))
        canUpdateFreight = true
    }

    /**
     * Null means no SKU is chosen; onClick and calculateFreight both depend on this.
     */
    private var selectedSku: Sku? = null

    /**
     * Only reacts while no SKU is selected, sending the user to pick a variation first.
     */
    override fun onClick(v: View) {
        if (selectedSku == null) {
            productScreenScroll?.scrollToVariationsWithDialog()
        }
    }

    /**
     * Walks the view tree recursively; each non-EditText view hides the keyboard on touch and
     * returns false, so the touch is not consumed and normal handling still runs.
     */
    private fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                KeyboardHelper.hide(context, rootView)
                false
            }
        }

        //If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * With fullClean false the postal code and its success mark stay, which is used when
     * recalculating for the same code.
     */
    private fun cleanFreightCalc(fullClean: Boolean = true) {
        freightLabel.text = ""
        freightPrice.text = ""
        freightDescription.text = ""
        freightValuesContainer.gone()
        if (fullClean) {
            cep.rawValue = ""
            (cep.editText as? MibevelEditText)?.setSuccess(false)
        }
    }

    private fun calculateFreight() {
        canUpdateFreight = false

        // Only a non-empty code that passes the field's validation sends a request; otherwise an
        // inline message is shown and the flag is re-enabled.
        if (!cep.rawValue.isNullOrEmpty() && cep.isValid(true)) {
            cleanFreightCalc(false)

            val sku = selectedSku
            if (sku == null) {
                return
            }

            loadingDialogInterface?.showLoadingDialog()
            KeyboardHelper.hide(context, this@MibevelProductFreight.rootView)

            val freightSimulation = FreightSimulation()

            val clientAddress = ClientAddress()
            clientAddress.setPostalCode(cep.rawValue)
            freightSimulation.address = clientAddress


            // Sends at most one item: the first seller with stock, quantity 1. Sellers with
            // quantities 0, 3, 5 give one CartItem for the second seller. If every seller has zero
            // stock, the list is empty and is still sent.
            val itemProducts = ArrayList<CartItem>()
            for (seller in sku.sellers) {
                if (seller.Quantity <= 0) {
                    continue
                }
                val cartItem = CartItem()
                cartItem.id = product.id
                cartItem.skuId = sku.id
                cartItem.sellerId = seller.Id
                cartItem.quantity = 1
                itemProducts.add(cartItem)
                break
            }
            freightSimulation.products = itemProducts

            // The answer arrives asynchronously in freightsReturn, which dismisses the loading
            // dialog and re-enables updates.
            CartService.getInstance(context).simulateFreight(freightSimulation, freightsReturn)
        } else {
            // Clears the field's own error so the message appears only in the freight label.
            cep.editText.setError(null)
            showInvalidPostalCode()
            canUpdateFreight = true
        }
    }

    internal fun showInvalidPostalCode() {
        showInvalidMessage(context.resources.getString(R.string.please_type_valid_postal_code))
    }

    /**
     * Reuses the quote label for the message in the error colour and hides the price area and the
     * more-options link.
     */
    internal fun showInvalidMessage(message: String) {
        freightLabel.text = message
        freightPrice.text = ""
        freightDescription.text = ""
        freightLabel.setTextColor(ContextCompat.getColor(context, R.color.error_text_tooltip))
        freightValuesContainer.gone()
        productFreightMoreOptions.gone()
        productFreightNoAvailable.visible()
    }

    /**
     * Handles the simulation answer, whether success or error.
     */
    private val freightsReturn = object : CartCallback.FreightsReturn {

        override fun returnSuccess(result: List<Freight>) {
            if (result.isNotEmpty()) {
                // Sorts the list in place, so the more-options dialog also gets it cheapest first.
                // Nulls go last, and items are ordered by the low end of the price range.
                // Prices are compared directly, so close prices such as 12.3 and 12.1 still keep
                // their order.
                Collections.sort(result) { freight1, freight2 -> if (freight1 == null) 1 else if (freight2 == null) -1 else FreightFormatter.getFreightPriceRange(freight1, null).first.compareTo(FreightFormatter.getFreightPriceRange(freight2, null).first) }
                // After sorting, this is the option with the lowest starting price.
                val freight = result.first()
                freightValuesContainer.visible()
                freightLabel.setTextColor(context.resources.getColor(R.color.blackColor))
                freightPrice.setTextColor(StoreTheme.getInstance().mibevelTheme.getPriceLabelColor().formattedColor)
                // The price uses the store theme's price colour, and the label is reset to black
                // after a possible earlier error colour.
                freightPrice.text = FreightFormatter.formatFreightPriceForList(context, freight, freight.selectedDeliveryWindows)

                val formattedFreightDelivery = FreightFormatter.formatFreightDelivery(context, freight, freight.selectedDeliveryWindows)
                // An empty delivery text shows the freight_estimate_zero string and hides the
                // more-options link.
                if (formattedFreightDelivery.isEmpty()) {
                    freightLabel.text = context.resources.getString(R.string.freight_estimate_zero)
                    productFreightMoreOptions.gone()
                    productFreightNoAvailable.gone()
                } else {
                    freightLabel.text = freight.description
                    freightDescription.text = formattedFreightDelivery
                    productFreightNoAvailable.gone()
                    productFreightMoreOptions.visible()
                    // The click listener captures the sorted list; the dialog gets every option in
                    // a single group along with the postal code as typed in the field.
                    productFreightMoreOptions.setOnClickListener {
                        val freightByGroup = FreightByGroup()
                        freightByGroup.available.addAll(result)
                        FreightSimulationDialog(context, cep.editText.text.toString(), listOf(freightByGroup)).show()
                    }
                }
                (cep.editText as? MibevelEditText)?.setSuccess(true)
                // Losing focus triggers the focus listener set in init, which hides the keyboard.
                cep.editText.clearFocus()
            } else {
                // An empty option list is shown the same way as an invalid postal code.
                showInvalidPostalCode()
            }
            // Runs on both branches, so a success answer always ends the loading state.
            loadingDialogInterface?.dismissLoadingDialog()
            canUpdateFreight = true
        }

        override fun returnError(error: MibevelError) {
            loadingDialogInterface?.dismissLoadingDialog()
            canUpdateFreight = true

            // A 400 with a message is shown inline under the field. Other errors go to the host's
            // handler, for example a 500, or a 400 with an empty message.
            if (error.httpCode == 400 && !TextUtils.isEmpty(error.message)) {
                showInvalidMessage(error.message)
            } else {
                errorHandlerInterface?.showError(error)
            }
        }
    }
}
