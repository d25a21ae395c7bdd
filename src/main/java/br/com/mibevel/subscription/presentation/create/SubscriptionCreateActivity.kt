/*
 * Screen that lets the user pick one subscription option for an item, started either from an
 * existing cart item or from a product, SKU and quantity passed as intent extras. The presenter
 * supplies the option labels through setOptionsList, a radio selection enables the apply button,
 * and a click sends the chosen index to the presenter. Calls to finish are routed to
 * presenter.close, and only close actually ends the activity.
 */
package br.com.mibevel.subscription.presentation.create

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

class SubscriptionCreateActivity : MibevelBaseActivity(), SubscriptionCreateContract.View {

    private var presenter: SubscriptionCreateContract.Presenter = SubscriptionCreatePresenter(this)

    private val optionsGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.create_subscription_options) }
    private val applyButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.create_subscription_apply) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_create)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_create_subscription)

        val cartItem = intent?.let {
            try {
                Gson().fromJson(it.getStringExtra(CART_ITEM_EXTRA) ?: "", CartItem::class.java)
            } catch (e: Exception) { null }
        }
        val product = intent?.let {
            try {
                Gson().fromJson(it.getStringExtra(PRODUCT_EXTRA) ?: "", Product::class.java)
            } catch (e: Exception) { null }
        }
        val sku = intent?.let {
            try {
                Gson().fromJson(it.getStringExtra(SKU_EXTRA) ?: "", Sku::class.java)
            } catch (e: Exception) { null }
        }
        // Defaults to 1 when the extra is absent.
        val quantity = intent?.getIntExtra(QUANTITY_EXTRA, 1) ?: 1

        // Needs either a cart item, or a product and SKU with a positive quantity; e.g. no cart
        // item, both models present and quantity 0 leaves the screen.
        if (cartItem == null && (product == null || sku == null || quantity < 1)) {
            finish()
            return
        }

        applyButton.setOnClickListener { onApplyClick() }
        optionsGroup.setOnCheckedChangeListener { _, chosen ->
            setApplyButtonEnabled(chosen != -1)
        }

        // The button stays disabled until some radio button becomes checked.
        setApplyButtonEnabled(false)

        if (cartItem != null) {
            presenter.init(cartItem)

        } else {
            presenter.init(product!!, sku!!, quantity)
        }
    }

    /**
     * Any finish call, including those in onCreate and onSelectComplete, goes to the presenter
     * first; close holds the real super.finish.
     */
    override fun finish() {
        presenter.close()
    }

    override fun setOptionsList(options: List<String>, selected: Int) {
        optionsGroup.removeAllViews()

        val inflater = LayoutInflater.from(context)
        options.forEachIndexed { index, option ->
            (inflater.inflate(R.layout.radio_subscription_option, optionsGroup, false) as RadioButton).apply {
                // Each button's id is its index in the list, so checkedRadioButtonId is the option
                // index that onApplyClick passes to selectOption.
                id = index
                text = option

                optionsGroup.addView(this)
            }
        }

        // Out-of-range values such as -1 leave nothing checked and the apply button disabled; with
        // three options and selected 1, the second button is checked and the listener enables the
        // button.
        if (selected >= 0 && selected < options.size) {
            optionsGroup.check(selected)
        }
    }

    override fun onSelectComplete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun errorWhileAddingProductToCart() {
        close()
    }

    override fun close() {
        super.finish()
    }

    private fun onApplyClick() {
        // -1 means no button is checked, so nothing is sent.
        if (optionsGroup.checkedRadioButtonId == -1) return
        presenter.selectOption(optionsGroup.checkedRadioButtonId)
    }

    private fun setApplyButtonEnabled(enabled: Boolean) {
        applyButton.isEnabled = enabled
        if (enabled) {
            applyButton.setColor(1)

        } else {
            // The disabled state also passes the disabled_item color explicitly.
            applyButton.setColor(4, ContextCompat.getColor(context, R.color.disabled_item))
        }
    }

    companion object {
        const val CART_ITEM_EXTRA = "CartItemExtra"
        const val PRODUCT_EXTRA = "ProductExtra"
        const val SKU_EXTRA = "SkuExtra"
        const val QUANTITY_EXTRA = "QuantityExtra"
    }
}
