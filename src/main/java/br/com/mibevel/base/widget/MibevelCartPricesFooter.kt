/*
 * Shows a cart's total, discount, best installment and, optionally, tax in a footer that inflates
 * container_cart_prices_information into itself. The constructor sets the price typefaces once
 * from a boolean resource. setCart then fills the labels from a Cart and decides which optional
 * rows appear. hideInstallment only hides the installment row, so a later setCart call can show it
 * again.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelTextView

open class MibevelCartPricesFooter @JvmOverloads constructor (context: Context,
                                                             attrs: AttributeSet? = null,
                                                             defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as the root attaches the layout to the footer, so the findViewById
     * lookups below find its children.
     */
    private val view = View.inflate(context, R.layout.container_cart_prices_information, this)

    private val price_label = view.findViewById<MibevelTextView>(R.id.price_label)

    private val price_discount_label = view.findViewById<MibevelTextView>(R.id.price_discount_label)

    private val installments_label = view.findViewById<MibevelTextView>(R.id.installments_label)

    private val footer_tax_box = view.findViewById<LinearLayout>(R.id.footer_tax_box)

    private val footer_tax_value = view.findViewById<TextView>(R.id.footer_tax_value)

    init {
        // Both branches set the style explicitly, so this resource alone decides the weight of the
        // two price labels rather than the layout default.
        if (resources.getBoolean(R.bool.MIBEVEL_SHOW_CHECKOUT_TOTAL_PRICE_IN_BOLD)) {
            price_label.setTypeface(price_label.typeface, Typeface.BOLD)
            price_discount_label.setTypeface(price_label.typeface, Typeface.BOLD)
        } else {
            price_label.setTypeface(price_label.typeface, Typeface.NORMAL)
            price_discount_label.setTypeface(price_label.typeface, Typeface.NORMAL)
        }
    }

    open fun setCart(cart: Cart) {
        price_label.text = PriceFormatter.format(cart.total)
        price_discount_label.text = PriceFormatter.format(cart.discount)

        val  bestInstallment = cart.bestInstallment
        // The installment row shows only when the store config does not hide it, an installment
        // exists and its value is positive; for example, a null installment or a value of 0 takes
        // the else branch and hides the row.
        if (!StoreConfig.getBoolean(ConfigurationEnum.shouldHideBestInstallmentsInCheckout) && bestInstallment != null && bestInstallment.value > 0) {
            installments_label.visible()
            // The base text gets the installment count and formatted value, and InstallmentHelper
            // then adds interest text for the same installment.
            val string = resources.getString(R.string.label_cart_installments, bestInstallment.count, PriceFormatter.format(bestInstallment.value))
            installments_label.text = InstallmentHelper.putInstallmentInterestText(context, bestInstallment, string)
        } else {
            installments_label.gone()
        }
        // When this flag is false, the method leaves the tax box's visibility untouched, so the
        // box keeps whatever visibility the layout gives it.
        if (context.resources.getBoolean(R.bool.MIBEVEL_SHOW_TAX_IN_CART_INFORMATION_FOOTER)) {
            footer_tax_box.visibility = View.VISIBLE
            footer_tax_value.text = PriceFormatter.format(cart.tax)
        }
    }

    /**
     * If setCart runs after this, it can make the row visible again, so call this after setCart
     * when the row must stay hidden.
     */
    fun hideInstallment() {
        installments_label.visibility = View.GONE
    }
}
