/*
 * Drives the checkout payment step as a passive view. It inflates the layout, binds the gift-card
 * widgets into a GiftCardViews holder and the option list into a PaymentViews holder, then starts
 * the presenter, which calls back into the View methods to show gift cards, options, dialogs and
 * footer totals. Taps on options, the gift-card field, the remove button and the next button are
 * forwarded to the presenter rather than handled here. Card and credit selection run in other
 * activities started for a result, and when one of those request codes comes back the presenter is
 * reinitialized.
 */
package br.com.mibevel.checkout.presentation.payment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.checkout.presentation.card.select.one.CheckoutSelectOneCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper

import com.google.gson.Gson

@Suppress("TooManyFunctions")
open class CheckoutPaymentFragment : CheckoutBaseFragment(), CheckoutPaymentContract.View, CheckoutPaymentAdapter.Listener {

    companion object {
        fun newInstance() = CheckoutPaymentFragment()

        private const val NO_AVAILABLE = "No available"
        private const val CREDIT_CARD = "Cartão de Crédito"
        private const val GIFT_CARD = "Cupom desconto"

        private const val EXTRA_SELECTED_INSTALLMENT = "ExtraSelectedInstallment"
        /**
         * onActivityResult reinitializes the presenter for each of these three codes and hands any
         * other code to the superclass.
         */
        private const val REQUEST_SELECT_ONE_CARD = 5762
        private const val REQUEST_SELECT_TWO_CARD = 5763
        private const val REQUEST_SELECT_SPECIAL_GIFT_CARD = 5764
    }

    private val giftCard = GiftCardViews()
    /**
     * PaymentViews gets this fragment so that its lazily built adapter can use the fragment as its
     * listener.
     */
    private val payment = PaymentViews(this)

    /**
     * Built on first access, which is the presenter.init() call at the end of onCreateView.
     */
    private val presenter: CheckoutPaymentContract.Presenter by lazy { createPresenter() }

    /**
     * Holds the installment from the last selection result, or a default Installment when no
     * usable one came back.
     */
    private var installment: Installment = Installment()
    private lateinit var footer: MibevelCartPricesFooter

    /**
     * region Lifecycle
     **/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.fragment_checkout_payment,
                container,
                false
        ).apply {

            // gift card
            giftCard.layout = findViewById(R.id.checkout_payment_gift_card_box)
            giftCard.title = findViewById(R.id.checkout_payment_gift_card_title)
            giftCard.value = findViewById(R.id.checkout_payment_gift_card)
            giftCard.price = findViewById(R.id.checkout_payment_gift_card_price)
            giftCard.priceLayout = findViewById(R.id.checkout_payment_gift_card_price_layout)
            giftCard.removeLayout = findViewById(R.id.checkout_payment_remove_gift_card_layout)
            giftCard.removeButton = findViewById(R.id.checkout_payment_remove_gift_card_button)
            giftCard.removeTitle = findViewById(R.id.checkout_payment_remove_gift_card_title)
            // footer
            footer = findViewById(R.id.checkout_payment_footer)
            // payment options
            payment.next = findViewById(R.id.checkout_payment_next)
            payment.list = findViewById(R.id.checkout_payment_options)
            payment.list.layoutManager = LinearLayoutManager(this@CheckoutPaymentFragment.context)
            // Reading payment.adapter here creates the lazy adapter, once the fragment is attached
            // and its fields exist.
            payment.list.adapter = payment.adapter
            // The listener and presenter.init() come after every lateinit view is bound, because
            // init may call back into configureGiftCard, showGiftCard or setFooterInformation,
            // which touch those views.
            payment.next.setOnClickListener { onNextClick() }

            // init
            presenter.init()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.run {
            // A null intent leaves installment unchanged. If fromJson throws or yields null, for
            // example when the extra is absent, the elvis falls back to a new Installment.
            installment = try {
                Gson().fromJson(getStringExtra(EXTRA_SELECTED_INSTALLMENT) ?: "", Installment::class.java)
            } catch (e: Exception) {
                null
            } ?: Installment()
        }

        // resultCode is not consulted, so a cancelled selection also reinitializes the presenter.
        // Parsing above runs for every request code, including the ones passed to super.
        when (requestCode) {
            REQUEST_SELECT_ONE_CARD, REQUEST_SELECT_TWO_CARD, REQUEST_SELECT_SPECIAL_GIFT_CARD -> presenter.reinitialize()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * region View
     **/

    override fun configureGiftCard(visible: Boolean, name: String?) {
        // When hidden, the method returns before the labels and listeners are set, so any
        // listeners from an earlier visible call stay attached.
        if (!visible) {
            giftCard.layout.gone()
            return
        }

        giftCard.layout.visible()

        // A null name falls back to the generic voucher title, which is then used for the title,
        // the hint, the remove label and the input dialog alike.
        val giftCardName = name ?: getString(R.string.voucher_title)

        giftCard.title.text = getString(R.string.hint_voucher, giftCardName)

        giftCard.value.setLayoutHint(giftCardName)
        giftCard.removeTitle.text = getString(R.string.remove_giftcard_button_title, giftCardName)
        // Tapping the field opens an input dialog instead of editing in place. The code entered
        // there goes to presenter.applyGiftCard.
        giftCard.value.setOnClickListener { openGiftCardDialog(giftCardName) }
        giftCard.removeButton.setOnClickListener { presenter.removeGiftCard() }
    }

    override fun showGiftCard(card: GiftCard?) {
        // A null card means none is applied: the remove and price rows are hidden and the field is
        // cleared and marked unsuccessful. Otherwise the field shows the redemption code and the
        // price row shows the formatted balance.
        if (card == null) {
            giftCard.removeLayout.gone()
            giftCard.priceLayout.gone()

            giftCard.value.success = false
            giftCard.value.setText(null)
        } else {

            giftCard.removeLayout.visible()
            giftCard.priceLayout.visible()

            giftCard.value.success = true
            giftCard.value.setText(card.redemptionCode)
            giftCard.price.text = PriceFormatter.format(card.balance)
        }
    }

    override fun showPaymentOptions(options: List<PaymentOptionViewModel>) {
        // Replaces the adapter's whole option list each time the presenter calls this.
        payment.adapter.options = options
    }

    override fun openOneCardSelection(option: PaymentOptionViewModel) {
        val intent = Intent(context, CheckoutSelectOneCardActivity::class.java)
        // The option travels as a JSON extra under ExtraPaymentOption. The request is started from
        // the hosting activity, and nothing happens while the fragment has no activity.
        intent.putJsonExtra("ExtraPaymentOption", option)
        activity?.startActivityForResult(intent, REQUEST_SELECT_ONE_CARD)
    }

    override fun openTwoCardsSelection(option: PaymentOptionViewModel) {
        val intent = Intent(context, CheckoutSelectTwoCardsActivity::class.java)
        intent.putJsonExtra("ExtraPaymentOption", option)
        activity?.startActivityForResult(intent, REQUEST_SELECT_TWO_CARD)
    }

    override fun openChoosePaymentSubOptions(options: List<PaymentOptionViewModel>) {
        // context!! throws if this is called while the fragment is detached. A chosen item goes to
        // presenter.selectOption, the same path as a tap in the list.
        CheckoutPaymentSubSelectionDialog(context!!, options, -1)
                .also { dialog ->
                    dialog.setListener(object : CheckoutPaymentSubSelectionDialog.Listener {
                        override fun onSelect(position: Int, item: PaymentOptionViewModel) {
                            presenter.selectOption(item)
                        }
                    })
                }
                .show()
    }

    /**
     * This method and openCustomerCreditSelection open the same customer credit module under the
     * same request code, one passing a GiftCard and the other a payment option. Either result
     * reinitializes the presenter.
     */
    override fun openSpecialGiftCardSelection(gift: GiftCard) {
        activity?.also {
            RedirectController.redirect(
                    it,
                    ModuleName.CUSTOMER_CREDIT,
                    REQUEST_SELECT_SPECIAL_GIFT_CARD,
                    gift
            )
        }
    }

    override fun openCustomerCreditSelection(option: PaymentOptionViewModel) {
        activity?.also {
            RedirectController.redirect(
                    it,
                    ModuleName.CUSTOMER_CREDIT,
                    REQUEST_SELECT_SPECIAL_GIFT_CARD,
                    option
            )
        }
    }

    override fun showSelectPaymentDialog() {
        MibevelDialog(context, MibevelDialog.Type.INFORMATION).apply {
            setTitle(R.string.title_oops)
            setDescription(R.string.error_choose_payment_method)
            show()
        }
    }

    /**
     * Warns that the gift card covers the whole cart, naming the card with the same fallback as
     * configureGiftCard.
     */
    override fun showGiftPaidAllCart(name: String?) {
        val giftCardName = name ?: getString(R.string.voucher_title)

        MibevelDialog(context, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.title_alert_voucher_full)
            setDescription(getString(R.string.text_alert_voucher_full, giftCardName))
            show()
        }
    }

    override fun setFooterInformation(cart: Cart) {
        footer.setCart(cart)
    }

    /**
     * Adapter callback for a tapped option, routed to the same presenter call as the sub-option
     * dialog.
     */
    override fun onOptionClick(option: PaymentOptionViewModel) {
        presenter.selectOption(option)
    }

    /**
     * Open so that subclasses can supply another presenter. The default wires this view to
     * CheckoutPaymentManager.getInstance().
     */
    protected open fun createPresenter(): CheckoutPaymentContract.Presenter {
        return CheckoutPaymentPresenter(
                this,
                CheckoutPaymentManager.getInstance()
        )
    }

    private fun openGiftCardDialog(name: String) {
        MibevelDialog(context, MibevelDialog.Type.INFORMATION).apply {
            setIconVisibility(false)
            setTitle(getString(R.string.hint_voucher, name))

            setEditTextVisibility(true)
            setEditTextHint(name)
            setOkText(R.string.btn_confirm)
            // Prefills the dialog with the code currently shown in the gift-card field.
            editText.setText(giftCard.value.text)

            // moves focus away from the field and hides the keyboard a few times while the dialog closes
            setOnDismissListener(DialogInterface.OnDismissListener {
                val run = Runnable {
                    giftCard.title.requestFocus()
                    KeyboardHelper.hide(this@CheckoutPaymentFragment.context, giftCard.title)
                }

                // i from 1 to 5 gives delays of 100, 200, 300, 400 and 500 ms. Each run moves
                // focus to the title and hides the keyboard against it.
                for (i in 1..5)
                    giftCard.title.postDelayed(run, (i * 100).toLong())

            })
            setOnCancelClickListener(View.OnClickListener { dismiss() })
            setOnOkClickListener(View.OnClickListener {
                // Dismissing first triggers the dismiss listener's keyboard handling, then the
                // typed code is sent to the presenter unchanged, even when it is empty.
                dismiss()
                val code = editText.text.toString()
                presenter.applyGiftCard(code)
            })
            show()
        }
    }

    /**
     * region Listener
     **/

    private fun onNextClick() {
        // The step-change event is sent before delegating, so it is reported whatever nextClick
        // then decides.
        ExternalApis.sendChangeCheckoutStep(getString(R.string.label_next))
        presenter.nextClick()
    }

}
