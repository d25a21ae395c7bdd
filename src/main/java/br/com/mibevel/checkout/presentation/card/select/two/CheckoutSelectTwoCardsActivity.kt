/*
 * Runs the screen that splits one payment across two credit cards, where each card gets its own
 * card choice, amount and installment plan. onCreate reads a PaymentOptionViewModel from a JSON
 * intent extra, builds a pair of Container view holders, wires their clicks and then calls
 * presenter.init. From then on the presenter drives the screen through the View callbacks. Each
 * first/second pair of those callbacks forwards to one shared private helper, applied to
 * cards.first or cards.second. A card edit opens CheckoutChooseCardActivity and comes back through
 * onActivityResult. The amount editor lives in priceDialog so that later presenter callbacks can
 * reach it.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardInstallmentDialog
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.common.BasePriceFieldHelper
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import com.google.gson.Gson

class CheckoutSelectTwoCardsActivity :
    MibevelBaseActivity(),
    CheckoutSelectTwoCardsContract.View
{

    companion object
    {

        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
        // Request code that marks the return from CheckoutChooseCardActivity in onActivityResult.
        private const val REQUEST_ADD_OR_EDIT_CARD = 637
    }

    // One manager instance is shared by the presenter and by both CreditCardView widgets, which
    // get it in commonConfigureView.
    private val paymentManager by lazy {
        CheckoutPaymentManager.getInstance()
    }

    private val presenter: CheckoutSelectTwoCardsContract.Presenter by lazy {
        CheckoutSelectTwoCardsPresenter(this, paymentManager)
    }

    private val scroll by lazy {
        findViewById<ScrollView>(R.id.checkout_select_two_cards_scroll)
    }

    private val footer by lazy {
        findViewById<MibevelCartPricesFooter>(R.id.checkout_select_two_cards_footer)
    }
    // Assigned in onCreate only after the option parses, and before presenter.init, because
    // presenter callbacks read it. Position 0 maps to first and 1 to second in every click
    // listener.
    private lateinit var cards: Pair<Container, Container>

    // Holds the amount dialog only while it is showing, because the dismiss listener clears it.
    // Error or finish callbacks that arrive with no dialog open do nothing because of the safe
    // calls.
    private var priceDialog: MibevelDialog? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_select_two_cards)
        setTitle(R.string.title_activity_two_cards)

        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, for which Gson returns null instead of
        // throwing. Malformed JSON throws and is caught here. Both cases leave option null.
        val option = try
        {
            Gson().fromJson(
                intent
                    .getStringExtra(EXTRA_PAYMENT_OPTION) ?: ""
                , PaymentOptionViewModel::class.java
            )
        } catch (exc: Exception)
        {
            null
        }

        // The screen cannot work without the option, so it finishes before any listener is wired
        // or cards is assigned.
        if (option == null)
        {
            ExternalLog.e(javaClass.simpleName, "Can not initialize screen without PaymentOption")
            finish()
            return
        }

        findViewById<View>(R.id.checkout_select_two_cards_next).setOnClickListener {
            presenter.onApplyClick()
        }

        // Both holders wrap separate included layouts that share the same inner ids, and Container
        // scopes each lookup to its own parent.
        cards = Pair(
                Container(findViewById(R.id.checkout_select_two_cards_card_0)),
                Container(findViewById(R.id.checkout_select_two_cards_card_1))
        )

        cards.first.title.setText(R.string.label_credit_card_one)
        cards.second.title.setText(R.string.label_credit_card_two)

        // The fixed positions 0 and 1 set here are the card indexes that the presenter later
        // receives from clicks.
        commonConfigureView(cards.first, 0, option)
        commonConfigureView(cards.second, 1, option)

        // Runs last so that cards and all listeners exist before the presenter starts calling back
        // into the view.
        presenter.init(option)
    }

    override fun onPause()
    {
        // Closes any soft keyboard that is still open, for example the one raised for the amount
        // dialog, before the activity leaves the foreground.
        KeyboardHelper.hide(getContext(), toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // For this request, resultCode and data are ignored. The presenter is asked to refresh
        // through onChangeCard even when the chooser was cancelled.
        if (requestCode == REQUEST_ADD_OR_EDIT_CARD)
        {
            presenter.onChangeCard()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setFooterInformation(cart: Cart)
    {
        footer.setCart(cart)
    }

    override fun setFirstCard(model: PaymentCardOptionViewModel?, mask: String?)
    {
        setCommonCard(cards.first, model, mask)
    }

    override fun setSecondCard(model: PaymentCardOptionViewModel?, mask: String?)
    {
        setCommonCard(cards.second, model, mask)
    }

    override fun setFirstCardPriceVisibility(visible: Boolean)
    {
        setCommonCardPriceVisibility(cards.first, visible)
    }

    override fun setSecondCardPriceVisibility(visible: Boolean)
    {
        setCommonCardPriceVisibility(cards.second, visible)
    }

    override fun setFirstCardPrice(price: Float)
    {
        setCommonCardPrice(cards.first, price)
    }

    override fun setSecondCardPrice(price: Float)
    {
        setCommonCardPrice(cards.second, price)
    }

    override fun setFirstCardInstallmentVisibility(visible: Boolean)
    {
        setCommonCardInstallmentVisibility(cards.first, visible)
    }

    override fun setSecondCardInstallmentVisibility(visible: Boolean)
    {
        setCommonCardInstallmentVisibility(cards.second, visible)
    }

    override fun setFirstCardInstallment(installment: Installment?)
    {
        setCommonCardInstallment(cards.first, installment)
    }

    override fun setSecondCardInstallment(installment: Installment?)
    {
        setCommonCardInstallment(cards.second, installment)
    }

    // The error goes on the dialog's field and the dialog stays open, so the user can correct the
    // amount. Only onFinishChangePrice closes it.
    override fun showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()
    {
        priceDialog?.editText?.error = getString(
                R.string.checkout_payment_two_cards_value_greater_than_total
        )
    }

    override fun showErrorCardPriceCanNotBeEqualToZero()
    {
        priceDialog?.editText?.error = getString(
                R.string.checkout_payment_two_cards_value_less_than_zero
        )
    }

    override fun onFinishChangePrice()
    {
        priceDialog?.dismiss()
    }

    // cardPosition is captured by the listener, so the chosen installment and its index in options
    // are routed back to the card that opened the dialog.
    override fun openInstallmentOptions(cardPosition: Int, options: List<Installment>, selected: Int)
    {
        val dialog = CheckoutChooseCardInstallmentDialog(
            getContext()
            , options
            , selected
        )

        dialog.setListener(object : CheckoutChooseCardInstallmentDialog.Listener
        {
            override fun onSelect(position: Int, item: Installment)
            {
                presenter.selectInstallment(cardPosition, position, item)
            }
        })

        dialog.show()
    }

    override fun showRequireInstallmentSelection(position: Int)
    {
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.error_installments_not_found)
        dialog.setIconVisibility(false)
        dialog.show()

        // Position 0 scrolls to the first card's installment box, and any other value scrolls to
        // the second.
        scroll.scrollVerticalTo(
            when (position)
            {
                0 -> cards.first
                else -> cards.second
            }.installmentBox
        )
    }

    override fun onFinishApplySuccess()
    {
        finish()
    }

    override fun showErrorRequireFirstCard()
    {
        showErrorRequireCommonCard(cards.first)
    }

    override fun showErrorRequireSecondCard()
    {
        showErrorRequireCommonCard(cards.second)
    }

    override fun showErrorRequireFirstCardPrice()
    {
        showErrorRequireCommonCardPrice(cards.first)
    }

    override fun showErrorRequireSecondCardPrice()
    {
        showErrorRequireCommonCardPrice(cards.second)
    }

    override fun showErrorRequireFirstCardInstallment()
    {
        showErrorRequireCommonCardInstallment(cards.first)
    }

    override fun showErrorRequireSecondCardInstallment()
    {
        showErrorRequireCommonCardInstallment(cards.second)
    }

    // Each card starts empty through setCard(null). The three click targets report this
    // container's position to their handler.
    private fun commonConfigureView(container: Container, position: Int, option: PaymentOptionViewModel)
    {
        container.card.paymentManager = paymentManager
        container.card.setCard(null)
        container.cardBox.setOnClickListener {
            onAddOrEditCard(position, option)
        }

        container.valueBox.setOnClickListener {
            openChangePriceDialog(container, position)
        }

        container.installmentBox.setOnClickListener {
            presenter.openInstallmentOptions(position)
        }
    }

    private fun setCommonCard(container: Container, model: PaymentCardOptionViewModel?, mask: String?)
    {
        // An explicit mask wins over the model's mask. For example, with mask null and model.mask
        // "A", "A" is used. A null or empty result leaves the widget's current mask unchanged.
        val maskStr = mask ?: model?.mask

        if (maskStr != null && maskStr.isNotEmpty()) container.card.mask = maskStr
        container.card.setCard(model?.card)

        // With no card, the add prompt shows and the edit control hides. With a card, the two
        // swap.
        if (model?.card == null)
        {
            container.cardAdd.visible()
            container.card.edit.gone()
        } else
        {
            container.cardAdd.gone()
            container.card.edit.visible()
        }
    }

    private fun setCommonCardPriceVisibility(container: Container, visible: Boolean)
    {
        if (visible)
        {
            container.valueBox.visible()
        } else
        {
            container.valueBox.gone()
        }
    }

    private fun setCommonCardPrice(container: Container, price: Float)
    {
        container.value.text = PriceFormatter.format(price)
    }

    private fun setCommonCardInstallmentVisibility(container: Container, visible: Boolean)
    {
        if (visible)
        {
            container.installmentBox.visible()
        } else
        {
            container.installmentBox.gone()
        }
    }

    // A null installment shows the placeholder label instead of a formatted plan.
    private fun setCommonCardInstallment(container: Container, installment: Installment?)
    {
        if (installment == null)
        {
            container.installment.setText(R.string.label_installment_text)
        } else
        {
            container.installment.text = InstallmentHelper.getFormattedInstallment(getContext(), installment)
        }
    }

    private fun showErrorRequireCommonCard(container: Container)
    {
        scroll.scrollVerticalTo(container.card)
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.ERROR)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.checkout_payment_two_cards_select_card_error)

        dialog.show()
    }

    private fun showErrorRequireCommonCardPrice(container: Container)
    {
        scroll.scrollVerticalTo(container.valueBox)
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.ERROR)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.checkout_payment_two_cards_select_card_price_error)

        dialog.show()
    }

    private fun showErrorRequireCommonCardInstallment(container: Container)
    {
        scroll.scrollVerticalTo(container.installmentBox)
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.ERROR)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.dialog_checkout_choose_installment_title)

        dialog.show()
    }

    // The keys are written as literals, and "ExtraPaymentOption" is the same string as
    // EXTRA_PAYMENT_OPTION. The position tells the chooser which card slot it edits.
    private fun onAddOrEditCard(position: Int, method: PaymentOptionViewModel)
    {
        val intent = Intent(getContext(), CheckoutChooseCardActivity::class.java)

        intent.putExtra("ExtraCardPosition", position)
        intent.putExtra("ExtraDisableInstallmentSelection", true)
        intent.putJsonExtra("ExtraPaymentOption", method)
        startActivityForResult(intent, REQUEST_ADD_OR_EDIT_CARD)
    }

    private fun openChangePriceDialog(container: Container, position: Int)
    {
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.INFORMATION)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.checkout_payment_two_cards_value_tooltip)
        dialog.setEditTextHint(R.string.hint_two_cards_value)
        dialog.setEditTextVisibility(true)

        val helper = BasePriceFieldHelper(dialog.editText)
        // The field is prefilled from the amount already on screen, so the dialog opens with the
        // current value.
        helper.rawValue = container.value.text.toString()

        // Puts the caret after the prefilled text, or at 0 when the field is empty.
        dialog.editText.setSelection(dialog.editText.text?.length ?: 0)
        dialog.setCancelText(R.string.label_cancel)
        dialog.setOkText(R.string.label_ok)

        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }

        // OK does not dismiss the dialog. An empty or unparseable entry is sent as 0f, which the
        // presenter can reject through showErrorCardPriceCanNotBeEqualToZero. Closing on success
        // happens through onFinishChangePrice.
        dialog.setOnOkClickListener {
            presenter.changeCardPrice(position, helper.getRawValueFloat() ?: 0f)
        }

        dialog.setOnDismissListener {
            priceDialog = null
        }

        // Stored before show so that presenter callbacks triggered from this dialog can find it.
        this.priceDialog = dialog

        dialog.show()

        // Posting defers the keyboard request until after the dialog's field has been attached and
        // laid out.
        dialog.editText.post {
            KeyboardHelper.show(getContext(), dialog.editText)
        }
    }

    // Lazily resolves the views of one card layout within parent. Each lookup runs once, on first
    // access, and the !! throws there if the id is missing.
    class Container(val parent: View)
    {

        val title by lazy {
            parent
                .findViewById<TextView>(R.id.checkout_select_two_cards_card_title)!!
        }

        val cardBox by lazy {
            parent.findViewById<View>(R.id.checkout_select_two_cards_card_box)!!
        }

        val card by lazy {
            parent
                .findViewById<CreditCardView>(R.id.checkout_select_two_cards_card_view)!!
        }

        val cardAdd by lazy {
            parent.findViewById<View>(R.id.checkout_select_two_cards_card_add)!!
        }

        val valueBox by lazy {
            parent.findViewById<View>(R.id.checkout_select_two_cards_card_value_box)!!
        }

        val value by lazy {
            parent.findViewById<TextView>(R.id.checkout_select_two_cards_card_value)!!
        }

        val installmentBox by lazy {
            parent.findViewById<View>(R.id.checkout_select_two_cards_card_installment_box)!!
        }

        val installment by lazy {
            parent
                .findViewById<TextView>(R.id.checkout_select_two_cards_card_installment)!!
        }
    }
}
