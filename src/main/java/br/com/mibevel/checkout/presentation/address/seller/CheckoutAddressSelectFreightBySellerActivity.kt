/*
 * Shows one seller's freight options during checkout and lets the user pick one per group before
 * confirming. The seller's data arrives as JSON in an intent extra and is parsed once in onCreate.
 * It is then handed to the presenter, which pushes FreightByGroup values back through showFreight
 * into the freight view. The presenter is set as the freight view's listener, and each resume asks
 * it to reload. Confirming closes the screen only once the freight view reports itself valid.
 */
package br.com.mibevel.checkout.presentation.address.seller

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightView
import br.com.mibevel.checkout.presentation.address.products.CheckoutAddressProductsByFreightActivity
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo

import com.google.gson.Gson

class CheckoutAddressSelectFreightBySellerActivity : MibevelBaseActivity(), CheckoutAddressSelectFreightBySellerContract.View {

    companion object {
        /**
         * Key under which callers put the seller's freight as JSON; onCreate reads it back with
         * Gson as a FreightBySellerV2.
         */
        const val EXTRA_FREIGHT_BY_SELLER = "ExtraFreightBySeller"
    }

    private val freightView: CheckoutAddressSelectFreightView by lazy {
        findViewById<CheckoutAddressSelectFreightView>(R.id.checkout_address_freight_view)
    }

    private val scrollView: NestedScrollView by lazy {
        findViewById<NestedScrollView>(R.id.checkout_address_freight_scrollview)
    }
    /**
     * Created once per activity instance, so its loaded flag and seller id live exactly as long as
     * this screen.
     */
    private val presenter: CheckoutAddressSelectFreightBySellerContract.Presenter = CheckoutAddressSelectFreightBySellerPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_address_select_freight_by_seller)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, which Gson turns into null, and malformed JSON
        // throws and is caught; either way the screen finishes below because it has nothing to
        // show.
        val freight = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_FREIGHT_BY_SELLER) ?: "", FreightBySellerV2::class.java)
        } catch (e: Exception) {
            null
        }

        if (freight == null) {
            finish()
            return
        }

        findViewById<View>(R.id.checkout_address_freight_confirm)?.apply {
            setOnClickListener { onConfirmClick() }
        }

        // A configured shipping title wins; without one, stores that only offer withdrawal get the
        // withdraw label and all others the delivery label.
        val shippingTitle = StoreConfig.getString(ConfigurationEnum.ShippingTitle) ?: if (StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
            context.getString(R.string.label_withdraw)
        } else {
            context.getString(R.string.label_delivery)
        }

        // The shipping title is lower-cased and then capitalised, so "SHIPPING" reads "Shipping",
        // and it fills the format string together with the seller name.
        title = getString(R.string.label_checkout_address_freight_by_seller_screen_title, shippingTitle.toLowerCase().capitalize(), freight.sellerName)
        freightView.setListener(presenter)
        presenter.init(freight)
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so the first call only arms the presenter; later
        // resumes, such as returning from the products screen, rebuild the freight from the cart.
        presenter.reload()
    }

    override fun showFreight(freight: FreightByGroup) = freightView.setFreight(freight)

    override fun closeDueToCriticalError() {
        finish()
    }

    override fun onClickSeeProducts(group: FreightByGroup) {
        val intent = Intent(context, CheckoutAddressProductsByFreightActivity::class.java)
        // The group travels as JSON under this literal key, not under a shared constant.
        intent.putJsonExtra("ExtraFreightByGroup", group)
        startActivity(intent)
    }

    private fun onConfirmClick() {
        if (isValid()) {
            finish()
        }
    }

    /**
     * On failure, shows the invalid dialog and, when the freight view can name the offending
     * child, scrolls to it so the user sees what is missing.
     */
    private fun isValid(): Boolean {
        if (freightView.isValid()) {
            return true
        }

        freightView.showInvalidDialog()
        freightView.getInvalidView()?.let {
            scrollView.scrollVerticalTo(it, true)
        }

        return false
    }
}
