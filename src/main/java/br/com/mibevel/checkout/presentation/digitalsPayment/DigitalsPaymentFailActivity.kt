/*
 * Shows the failure screen for a digital payment. The layout and title are chosen from the payment
 * type sent in the launching intent, and the current cart total is shown. The close button leaves
 * this screen and reopens the cart, asking it to reload.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelTextView

class DigitalsPaymentFailActivity : MibevelBaseActivity(){

    companion object {
        /**
         * Intent extra key that the launching code must use to pass the payment type.
         */
        const val PAYMENT_TYPE = "PAYMENT_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, the type is NONE, which takes the else branch and shows the AME
        // layout.
        val paymentType = intent.getIntExtra(PAYMENT_TYPE, DigitalsPaymentType.NONE)
        // 21 is the PIX payment type
        if (paymentType == DigitalsPaymentType.PIX) {
            setContentView(R.layout.activity_fail_pix)
            setTitle(R.string.activity_pix_title)
        } else {
            setContentView(R.layout.activity_fail_ame)
            setTitle(R.string.activity_payment_ame_title)
        }

        setDisplayHomeAsUpEnabled(true)

        findViewById<View>(R.id.btn_close_operation).setOnClickListener { returnToCheckout() }
        val tvTotal = findViewById<MibevelTextView>(R.id.tv_total)
        val cart = CartManager.getCart()
        // A missing cart shows a total of 0.
        tvTotal.text = PriceFormatter.format(cart?.total ?: 0f)
    }

    /**
     * Finishes this screen first, so going back from the cart does not return here.
     */
    private fun returnToCheckout() {
        finish()
        val intent = Intent(context, CartActivity::class.java)
        // Puts RELOAD_CART with value 1 on the intent for CartActivity to read.
        intent.putExtra("RELOAD_CART", 1)
        ContextCompat.startActivity(context, intent, null)
    }
}
