/*
 * Runs the screen where the user swipes through saved payment cards, types the card's security
 * code, picks an installment and returns the choice to the caller. onCreate reads a
 * PaymentOptionViewModel from the intent as JSON and passes it to the presenter, which then drives
 * the screen through the contract callbacks such as showCardList, configureCardCode and
 * showSelectedInstallment. Page swipes, installment picks and the apply button go back to the
 * presenter. The presenter ends the flow through onFinishApplySelectedCard, which sets the
 * activity result, or through closeDueToNotHavingCardOption. Adding and editing a card both open
 * CheckoutAddCardActivity under one request code, and the card position it returns is handed back
 * to the presenter.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

open class CheckoutChooseCardActivity : MibevelBaseActivity(), CheckoutChooseCardContract.View {
    private val cardList by lazy { findViewById<ViewPager>(R.id.choose_card_list) }
    /**
     * The bound reference presenter::openEditCard reads presenter when the adapter is first built,
     * so the first use of the adapter also creates the presenter.
     */
    private val cardAdapter by lazy { CheckoutChooseCardAdapter(CheckoutPaymentManager.getInstance(), presenter::openEditCard) }
    private val codeBox by lazy { findViewById<View>(R.id.choose_card_code_box) }
    private val codeIcon by lazy { findViewById<View>(R.id.choose_card_code_icon) }
    /**
     * The three-digit mask is only the starting mask; configureCardCode replaces it with the mask
     * the presenter supplies.
     */
    private val code by lazy { BaseNumericMaskFieldHelper(findViewById(R.id.choose_card_code), "###") }

    private val installmentBox by lazy { findViewById<View>(R.id.choose_card_installment_box) }
    private val installment by lazy { findViewById<TextView>(R.id.choose_card_installment) }

    private val priceFooter by lazy { findViewById<MibevelCartPricesFooter>(R.id.choose_card_cart_footer) }

    private val apply by lazy { findViewById<MibevelButton>(R.id.choose_card_apply) }

    /**
     * The presenter is built lazily by the open factory createPresenter, which a subclass can
     * override to supply another implementation.
     */
    private val presenter: CheckoutChooseCardContract.Presenter by lazy {
        createPresenter()
    }

    companion object {
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
        const val EXTRA_SELECTED_PAYMENT = "ExtraSelectedPayment"
        const val EXTRA_SELECTED_INSTALLMENT = "ExtraSelectedInstallment"
        const val EXTRA_CARD_POSITION = "ExtraCardPosition"
        const val EXTRA_DISABLE_INSTALLMENT_SELECTION = "ExtraDisableInstallmentSelection"

        /**
         * The add flow and the edit flow both use this request code, so onActivityResult cannot
         * tell them apart by code.
         */
        private const val REQUEST_START_ADD_CARD = 6571
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_checkout_choose_card)
        setTitle(R.string.title_activity_my_cards)

        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, for which Gson returns null, and malformed JSON
        // throws and is caught as null, so both cases close the screen below.
        val paymentOption: PaymentOptionViewModel? = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT_OPTION) ?: "", PaymentOptionViewModel::class.java)
        } catch (ignore: Exception) {
            null
        }
        val cardPosition = intent.getIntExtra(EXTRA_CARD_POSITION, 0)
        val disableInstallmentSelection = intent.getBooleanExtra(EXTRA_DISABLE_INSTALLMENT_SELECTION, false)

        if (paymentOption == null) {
            ExternalLog.e(javaClass.simpleName, "Can not initialize screen without PaymentOption")

            finish()
            return
        }


        // Listeners are attached only after the payment option has been checked, so a screen that
        // finishes early never wires them.
        installmentBox.setOnClickListener { onSelectInstallmentClick() }
        apply.setOnClickListener { onApplyClick() }

        code.hideRequiredMark = true
        code.errorIsRequiredField = getString(R.string.error_credit_card_code_empty)
        code.errorDoesNotMatch = getString(R.string.error_credit_card_code_invalid)

        // The side padding set next runs inside post because the pager's width is still zero
        // before layout; for example, a 1080 px pager and an 800 px card width give 140 px on each
        // side.
        cardList.pageMargin = 16.px
        // Pad both sides so the current card is centered in the pager
        cardList.post { ((cardList.width - resources.getDimensionPixelSize(R.dimen.credit_card_view_width_final)) / 2).run { cardList.setPadding(this, 0, this, 0) } }
        cardList.adapter = cardAdapter
        cardList.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // This also fires when showCardList moves the pager to a different page, so the
            // presenter hears about programmatic selections as well as swipes.
            override fun onPageSelected(position: Int) {
                presenter.selectCard(position)
            }
        })

        // init runs last because the presenter calls back into view methods that need the pager,
        // the adapter and the code field already set up.
        presenter.init(paymentOption, cardPosition, disableInstallmentSelection)
    }

    /**
     * The add-card item is created only when a menu is supplied; otherwise false is returned and
     * no menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(R.string.title_activity_add_card)?.apply {
            icon = tintNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_add))
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                presenter.openAddCard()
                true
            }

            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_START_ADD_CARD) {
            // The result code is ignored, so a cancelled screen with no data reaches the presenter
            // as position -1.
            presenter.onStartAddCardResult(data?.getIntExtra(EXTRA_CARD_POSITION, -1) ?: -1)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun startAddCard(option: PaymentOptionViewModel, cardPosition: Int) {
        startActivityForResult(Intent(context, CheckoutAddCardActivity::class.java)
                .putJsonExtra(EXTRA_PAYMENT_OPTION, option), REQUEST_START_ADD_CARD)
    }

    /**
     * Editing sends the card itself as JSON under a literal key, together with its position, which
     * the add screen can send back in EXTRA_CARD_POSITION.
     */
    override fun startEditCard(option: PaymentOptionViewModel, paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int) {
        startActivityForResult(Intent(context, CheckoutAddCardActivity::class.java)
                .putJsonExtra(EXTRA_PAYMENT_OPTION, option)
                .putJsonExtra("ExtraPaymentCard", paymentCardOptionViewModel)
                .putExtra(EXTRA_CARD_POSITION, cardPosition), REQUEST_START_ADD_CARD)
    }

    override fun closeDueToNotHavingCardOption() {
        finish()
    }

    /**
     * A selection outside the list, for example -1 or 3 with three cards, falls back to the first
     * page without animation.
     */
    override fun showCardList(cards: List<PaymentCardOptionViewModel>, selected: Int) {
        cardAdapter.cards = cards
        if (selected >= 0 && selected < cards.size) {
            cardList.setCurrentItem(selected, true)
        } else {
            cardList.currentItem = 0
        }
    }

    override fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean) {
        // When the presenter gives no title, the default security-code hint string is used.
        val codeHint = title ?: getString(R.string.default_credit_card_code_hint)

        if (enabled) {
            codeBox.visible()
        } else {
            codeBox.gone()
        }

        if (icon) {
            codeIcon.visible()
        } else {
            codeIcon.gone()
        }

        // The required flag follows the box's visibility and is what isValid and onApplyClick
        // check later.
        code.isRequired = enabled
        // The raw digits are saved before the mask changes and written back afterwards, so a code
        // already typed stays when the mask switches, for example from three digits to four.
        val rawValue = code.rawValue
        code.changeMask(mask)
        code.rawValue = rawValue
        code.setHint(codeHint)
    }

    override fun fillCardCode(s: String?) {
        code.rawValue = s
    }

    override fun setFooterPrice(cart: Cart) {
        priceFooter.setCart(cart)
    }

    /**
     * The dialog only reports the picked Installment to the presenter; the installment label is
     * changed only by showSelectedInstallment.
     */
    override fun openInstallmentOptions(options: List<Installment>, selected: Int) {
        CheckoutChooseCardInstallmentDialog(context, options, selected).apply {
            setListener(object : CheckoutChooseCardInstallmentDialog.Listener {
                override fun onSelect(position: Int, item: Installment) {
                    presenter.selectInstallment(item)
                }
            })
        }.show()
    }

    /**
     * This is an error dialog without an icon, shown when the presenter asks for an installment
     * before applying.
     */
    override fun showRequireInstallmentSelection() {
        MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(R.string.error_installments_not_found)
            setIconVisibility(false)
        }.show()
    }

    /**
     * The installment extra is written only when it is not null, so the caller must treat a
     * missing EXTRA_SELECTED_INSTALLMENT as no installment.
     */
    override fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, installment: Installment?) {
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_CARD_POSITION, position)
                .putJsonExtra(EXTRA_SELECTED_PAYMENT, method)
                .apply {
                    if (installment != null) {
                        putJsonExtra(EXTRA_SELECTED_INSTALLMENT, installment)
                    }
                })

        finish()
    }

    override fun showSelectedInstallment(installment: Installment?) {
        // A null installment shows the placeholder label instead of a formatted value.
        if (installment == null) {
            this.installment.setText(R.string.label_installment_text)
        } else {
            this.installment.text = InstallmentHelper.getFormattedInstallment(context, installment)
        }
    }

    override fun setInstallmentOptionsVisibility(visible: Boolean) {
        if (visible) {
            installmentBox.visible()
        } else {
            installmentBox.gone()
        }
    }

    protected open fun createPresenter(): CheckoutChooseCardContract.Presenter {
        return CheckoutChooseCardPresenter(this, CardController.getInstance())
    }

    /**
     * When the code field is not required (its box is hidden), validation always passes and the
     * field is not checked.
     */
    private fun isValid(): Boolean {
        return if (code.isRequired) {
            code.isValid(true)
        } else {
            true
        }
    }

    private fun onApplyClick() {
        if (isValid()) {
            // The code is sent only when it is required; otherwise null is sent, so digits left in
            // a hidden field never reach the presenter.
            presenter.applySelectedCard(if (code.isRequired) code.rawValue else null)
        }
    }

    private fun onSelectInstallmentClick() {
        presenter.openInstallmentOptions()
    }
}
