/*
 * Shows a screen for paying with customer credit or a special gift card and returns RESULT_OK to
 * the caller once the payment is applied. onCreate reads two JSON intent extras, closes the screen
 * if neither can be parsed, wires the click listeners and hands both values to the presenter's
 * init. From then on the presenter drives the screen through the view callbacks: balance, footer,
 * button labels, errors and the installment dialog. A choice made in the installment dialog goes
 * back to the presenter through setInstallment.
 */
package br.com.mibevel.checkout.presentation.customerCredit

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardInstallmentDialog
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter

import com.google.gson.Gson

class CustomerCreditActivity : MibevelBaseActivity(), CustomerCreditContract.View {

    companion object {
        /**
         * Exposed for callers; the only result this screen sets itself is RESULT_OK on success.
         */
        const val REQUEST_CODE = 9893
        /**
         * Both keys carry JSON strings that onCreate parses with Gson.
         */
        const val PAYMENT_OPTION = "Payment_Option"
        const val EXTRA_SPECIAL_GIFT_CARD = "ExtraSpecialGiftCard"
    }

    /**
     * Lazy, so the presenter is only built on first use, which in onCreate comes after
     * setContentView.
     */
    private val presenter: CustomerCreditContract.Presenter by lazy { CustomerCreditPresenter(this) }

    /**
     * These lazy lookups depend on setContentView having run before first access; in onCreate the
     * earliest use is inside the click-listener setup, which comes after it.
     */
    private val balanceText: TextView by lazy { findViewById<TextView>(R.id.special_gift_card_balance_text) }
    private val footer: MibevelCartPricesFooter by lazy { findViewById<MibevelCartPricesFooter>(R.id.special_gift_card_cart_footer) }
    private val apply: Button by lazy { findViewById<Button>(R.id.special_gift_card_pay_button) }
    private val balanceHeaderText: TextView by lazy { findViewById<TextView>(R.id.special_gift_card_balance_header) }
    private val parcelableCredit: LinearLayout by lazy { findViewById<LinearLayout>(R.id.parcelable_credit) }
    private val noLimitCredit: LinearLayout by lazy { findViewById<LinearLayout>(R.id.no_limite_credit) }

    val cart: Cart? by lazy { CartManager.getCart() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_credit)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_payment_type_gift_card_provider)

        // A missing extra becomes an empty string, which Gson turns into null, and malformed JSON
        // throws and is caught, so either case gives null instead of a crash.
        val paymentOptionViewModel: PaymentOptionViewModel? = try {
            Gson().fromJson(intent.getStringExtra(PAYMENT_OPTION) ?: "", PaymentOptionViewModel::class.java)
        } catch (e: Exception) {
            null
        }

        val card = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_SPECIAL_GIFT_CARD) ?: "", GiftCard::class.java)
        } catch (e: Exception) {
            null
        }

        // The screen only needs one of the two inputs; the presenter gets both, and either can be
        // null.
        if (card == null && paymentOptionViewModel == null) {
            ExternalLog.e(javaClass.simpleName, "Trying to show SpecialGiftCard but without GiftCard")
            finish()
            return
        }

        apply.setOnClickListener {
            // The customer-credit flag is read from the presenter at click time instead of being
            // cached in the activity.
            presenter.applyPayment(presenter.hasCustomerCredit())
        }

        parcelableCredit.setOnClickListener {
            presenter.openInstallmentOptions()
        }

        presenter.init(card, paymentOptionViewModel)
    }

    /**
     * The header, the visibility of the two credit rows and the enabled state of apply only change
     * when hasCustomerCredit is true. If there is not enough credit, the installment row is
     * hidden, the no-limit notice is shown and apply is disabled. Otherwise the balance text is
     * simply formatted, for example 50.0 goes through PriceFormatter.
     */
    override fun showBalance(balance: Float, hasCustomerCredit: Boolean, noEnoughCredit: Boolean) {
        if (hasCustomerCredit) {
            balanceHeaderText.text = context.getString(R.string.pay_with_customer_credit_title_header)

            if (noEnoughCredit) {
                parcelableCredit.gone()
                noLimitCredit.visible()
                apply.isEnabled = false
            } else {
                parcelableCredit.visible()
                noLimitCredit.gone()
                apply.isEnabled = true
            }
        }
        balanceText.text = PriceFormatter.format(balance)
    }

    override fun showFooter(cart: Cart, hasCustomerCredit: Boolean) {
        footer.setCart(cart)
        // When paying with customer credit, the footer's installment display is hidden.
        if (hasCustomerCredit) {
            footer.hideInstallment()
        }
    }

    /**
     * An information dialog whose description is a fixed inline string rather than a string
     * resource.
     */
    override fun showErrorDoNotHasBalance() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.label_ok)
        dialog.setDescription("O saldo é insuficiente para concluir a compra. Por favor, selecione cartão de crédito ou boleto bancário")
        dialog.show()
    }

    /**
     * The button label tells customer-credit payment apart from special gift card payment.
     */
    override fun showApplyButtonText(hasCustomerCredit: Boolean) {
        if (hasCustomerCredit) {
            apply.text = context.getString(R.string.pay_with_customer_credit)
        } else {
            apply.setText(R.string.pay_with_special_gift_card)
        }

    }

    override fun showRemoveButtonText() {
        apply.setText(R.string.pay_without_special_gift_card)
    }

    /**
     * Sets the result before finish so the caller receives RESULT_OK.
     */
    override fun onApplySuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun openInstallmentOptions(options: List<Installment>, selected: Int) {
        val dialog = CheckoutChooseCardInstallmentDialog(context, options, selected)

        dialog.setListener(object : CheckoutChooseCardInstallmentDialog.Listener {
            // The list position is ignored; only the chosen Installment is passed on to the
            // presenter.
            override fun onSelect(position: Int, item: Installment) {
                presenter.setInstallment(item)
            }
        })

        dialog.show()
    }

    override fun showErrorNoInstallmentSelected() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.no_installment_customer_credit_title)
        dialog.setDescription(R.string.no_installment_customer_credit_description)
        // The OK button only closes the dialog; the user stays on this screen to pick an
        // installment.
        dialog.setOnOkClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }

}
