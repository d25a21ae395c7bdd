/*
 * Shows a form for entering or editing a payment card and hands the finished card to a presenter,
 * which decides which fields, brands and masks apply. onCreate reads a payment option and an
 * optional existing card from JSON intent extras, wires the form listeners, fills any existing
 * card into the form, and then calls presenter.init. The presenter calls back through the View
 * methods to show or hide fields, set masks and brands, fill values and report errors. A field's
 * enabled or required state, or its box's visibility, decides three things: whether it is
 * validated, whether it is copied into the outgoing card, and where it sits in the keyboard focus
 * chain. Card-number typing is debounced on the main looper before the presenter sees it.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.getContainer
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseCardValidateFieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

import com.google.gson.Gson

import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

class CheckoutAddCardActivity : MibevelBaseActivity(), CheckoutAddCardContract.View, CheckoutAddCardBrandAdapter.Listener {

    companion object {
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
        const val EXTRA_PAYMENT_CARD = "ExtraPaymentCard"
        const val EXTRA_CARD_POSITION = "ExtraCardPosition"

        private const val REQUEST_CARD_READER = 6179

        /**
         * True only when the application name string contains a fixed marker; it is computed once,
         * when the companion object is first used, and then decides whether the save-card checkbox
         * is shown.
         */
        var EXTRA_HAS_SAVED_CARD = MibevelApplication.getInstance().getString(br.com.mibevel.base.R.string.MIBEVEL_APP_NAME).contains("Northwind")
    }

    /**
     * Singleton payment manager, shared with the brand adapter so both read the same payment
     * state.
     */
    internal val paymentManager: CheckoutPaymentManager by lazy {
        CheckoutPaymentManager.getInstance()
    }
    private val scroll: NestedScrollView by lazy {
        findViewById<NestedScrollView>(br.com.mibevel.base.R.id.checkout_add_card_scroll)
    }
    /**
     * Groups the form views; every member is lazy, so findViewById runs on first use, which must
     * come after setContentView in onCreate.
     */
    private val card = object {
        val scanner: View by lazy {
            findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_scanner)
        }
        val number: BaseNumericMaskFieldHelper by lazy {
            BaseNumericMaskFieldHelper(
                    findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_number) as EditText,
                    getString(br.com.mibevel.base.R.string.mask_credit_card_number))
        }
        val name: EditText by lazy {
            findViewById<EditText>(br.com.mibevel.base.R.id.checkout_add_card_name)
        }
        val brand = object {
            val box: View by lazy {
                findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_brand_box)
            }
            val list: RecyclerView by lazy {
                findViewById<RecyclerView>(br.com.mibevel.base.R.id.checkout_add_card_brand)
            }
            val error: View by lazy {
                findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_brand_error)
            }
            val adapter: CheckoutAddCardBrandAdapter by lazy {
                CheckoutAddCardBrandAdapter(paymentManager, this@CheckoutAddCardActivity)
            }
        }
        val validate: BaseCardValidateFieldHelper by lazy {
            BaseCardValidateFieldHelper(findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_validate) as EditText)
        }
        val code: BaseNumericMaskFieldHelper by lazy {
            BaseNumericMaskFieldHelper(findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_code) as EditText, "###")
        }
        val codeBox: View by lazy {
            findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_code_box)
        }
        val codeIcon: View by lazy {
            findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_code_icon)
        }
        val document: FieldHelper by lazy {
            FieldHelper.Utils.getInstance().forDocument(findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_document) as EditText)
        }
        val saveCard: MibevelCheckBox by lazy {
            findViewById<MibevelCheckBox>(br.com.mibevel.base.R.id.cb_save_cards)
        }
    }
    /**
     * Debounce state for the card number: the watcher, the runnable it schedules, and a
     * main-looper Handler that runs the runnable.
     */
    private val cardNumberChange = object {
        var textWatcher: TextWatcher? = null

        val runnable: Runnable by lazy {
            createUpdateCardNumberRunnable()
        }

        val handle: Handler by lazy { Handler(Looper.getMainLooper()) }
    }

    private val presenter: CheckoutAddCardContract.Presenter by lazy {
        CheckoutAddCardPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.com.mibevel.base.R.layout.activity_checkout_add_card)
        setTitle(br.com.mibevel.base.R.string.title_activity_add_card)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, which Gson turns into null; malformed JSON is
        // caught and also gives null.
        val option = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT_OPTION) ?: "", PaymentOptionViewModel::class.java)
        } catch (ex: Exception) {
            null
        }

        if (option == null) {
            val className = javaClass.simpleName
            ExternalLog.e(className, "Try to add/edit card without payment option")
            // Returns with no listeners wired and without calling the presenter.
            return
        }

        // Only the number is made required here; code, due date and name get their required state
        // later through setFieldEnabled, which the presenter drives.
        card.number.isRequired = true
        card.number.hideRequiredMark = true
        card.number.errorIsRequiredField = getString(br.com.mibevel.base.R.string.error_credit_card_number_empty)
        card.number.errorDoesNotMatch = getString(br.com.mibevel.base.R.string.error_credit_card_number_invalid)

        card.validate.hideRequiredMark = true
        card.validate.errorIsRequiredField = getString(br.com.mibevel.base.R.string.error_credit_card_validate_empty)
        card.validate.errorDoesNotMatch = getString(br.com.mibevel.base.R.string.error_credit_card_validate_invalid)
        // An impossible date shows the same message as a badly formatted one.
        card.validate.errorInvalidDate = card.validate.errorDoesNotMatch

        card.code.hideRequiredMark = true

        card.document.hideRequiredMark = true
        // The document is mandatory unless the store configuration turns that off.
        card.document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)

        card.brand.list.apply {
            layoutManager = LinearLayoutManager(this@CheckoutAddCardActivity.context, RecyclerView.HORIZONTAL, false)
            adapter = card.brand.adapter
        }

        findViewById<View>(br.com.mibevel.base.R.id.checkout_add_card_next).setOnClickListener {
            onNextClick()
        }

        card.scanner.setOnClickListener { onStartCardReaderClick() }

        val onEditorAction = TextView.OnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onNextClick()
            }

            // Returning false leaves the event unconsumed, so the framework's default handling of
            // the action still runs after onNextClick.
            return@OnEditorActionListener false
        }

        // Pressing Done on whichever field ends the focus chain submits the form;
        // configureAvailableFieldsInteraction decides which field that is.
        card.number.editText.setOnEditorActionListener(onEditorAction)
        card.name.setOnEditorActionListener(onEditorAction)
        card.validate.editText.setOnEditorActionListener(onEditorAction)
        card.code.editText.setOnEditorActionListener(onEditorAction)
        card.document.editText.setOnEditorActionListener(onEditorAction)

        cardNumberChange.textWatcher = object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cardNumberChange.handle.removeCallbacks(cardNumberChange.runnable)
                // Each change cancels the pending runnable and reposts it, so the presenter sees
                // the number only after 500 ms without typing; with keystrokes at 0, 200 and 400
                // ms, it runs once, at 900 ms.
                cardNumberChange.handle.postDelayed(cardNumberChange.runnable, 500)
            }
        }
        // Removing before adding keeps the watcher registered at most once.
        configureCardNumberTextWatcher()

        // The save-card option is only offered for a specific store app
        if (EXTRA_HAS_SAVED_CARD) {
            card.saveCard.visible()
        } else {
            card.saveCard.gone()
        }

        val extraCard = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT_CARD) ?: "", PaymentCardOptionViewModel::class.java)
        } catch (ex: Exception) {
            null
        }

        // When an existing card is supplied, the screen switches to edit mode and prefills every
        // field from it.
        extraCard?.let {
            setTitle(br.com.mibevel.base.R.string.title_activity_edit_card)
            card.number.rawValue = extraCard.card.cardNumber
            card.name.setText(extraCard.card.holderName)
            card.validate.rawValue = extraCard.card.dueDate
            card.code.rawValue = extraCard.card.cvv
            card.document.rawValue = extraCard.card.document
            // The code becomes required because an edited card carries its CVV.
            card.code.isRequired = true

            // indexOfFirst gives -1 when no option matches the card's brand, which leaves no brand
            // selected.
            card.brand.adapter.selected = card.brand.adapter.options.indexOfFirst { it.brand === extraCard.card.brand }
        }

        // A position of -1 is used when the caller passes none.
        presenter.init(option, intent.getIntExtra(EXTRA_CARD_POSITION, -1))
    }

    override fun onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CARD_READER) {

            // A cancelled scan returns no scan-result extra, so the form is left as it was.
            if (data?.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT) == true) {
                val result = data.getParcelableExtra<CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)

                card.number.rawValue = result?.cardNumber
                card.name.setText(result?.cardholderName)
                // The expiry year is cut to two digits before it is formatted; a scanned 2027
                // becomes 27.
                card.validate.rawValue = getString(br.com.mibevel.base.R.string.format_credit_card_expiration, result?.expiryMonth, result?.expiryYear?.rem(100))
                card.code.rawValue = result?.cvv
                card.code.isRequired = true
            }

            // Card reader results are handled here and are not passed on to super.
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun closeDueToEmptyMethodOptions() {
        val className = javaClass.simpleName
        ExternalLog.e(className, "Can not configure CheckoutAddCard due to empty method options")
        finish()
    }

    override fun closeDueToNotConfiguredPaymentType() {
        val className = javaClass.simpleName
        ExternalLog.e(className, "Can not configure CheckoutAddCard due to lack of configuration")
        finish()
    }

    /**
     * The mask depends on the card number, and changing it rewrites the field's text; the watcher
     * is detached during the change so the rewrite does not restart the debounce and call the
     * presenter again.
     */
    override fun configureCardNumberMask(mask: String) {
        // Remove listener para não cair em loop
        card.number.editText.removeTextChangedListener(cardNumberChange.textWatcher)

        // Preserva o valor atual
        val rawValue = card.number.rawValue

        // Preserva a seleção para possivelmente recuperar
        val selection = Pair(card.number.editText.selectionStart, card.number.editText.selectionEnd)

        // Example: if the text is 19 characters under both the old and the new mask, the caret
        // range is restored; if it drops to 17, the caret goes to the end, because the old offsets
        // may no longer fit.
        val oldLength = card.number.editText.length()

        card.number.changeMask(mask)

        // Força o valor antigo na máscara nova
        card.number.rawValue = rawValue

        // Recupera a seleção apenas se o tamanho do textField não mudou
        if (oldLength == card.number.editText.length()) {
            card.number.editText.setSelection(selection.first, selection.second)
        } else {
            card.number.editText.setSelection(card.number.editText.length())
        }

        // Adiciona o listener novamente, sem risco de entrar em loop
        card.number.editText.addTextChangedListener(cardNumberChange.textWatcher)
    }

    override fun setBrandOptions(options: List<PaymentCardBrandViewModel>) {
        card.brand.adapter.setOptions(options)
        // Any earlier choice is cleared, so a new brand must be picked from the new list.
        card.brand.adapter.selected = -1

        // With one option or none, the box is hidden, and areFieldsValid then skips the brand
        // check.
        if (options.size > 1) {
            card.brand.box.visible()
        } else {
            card.brand.box.gone()
        }

        configureAvailableFieldsInteraction()
    }

    override fun setCardReaderVisibility(visible: Boolean) {
        if (visible) {
            card.scanner.visible()
        } else {
            card.scanner.gone()
        }
    }

    /**
     * Disabling hides the field's container; the isEnabled check then leaves the name out of
     * validation, the submitted card and the focus chain.
     */
    override fun configureCardName(enabled: Boolean) {
        card.name.apply {
            setFieldEnabled(this, enabled)
        }
        configureAvailableFieldsInteraction()
    }

    override fun configureCardValidate(enabled: Boolean) {
        card.validate.apply {
            setFieldEnabled(this, enabled)
        }
        configureAvailableFieldsInteraction()
    }

    /**
     * A null title falls back to the default code hint. The raw code is saved before changeMask
     * and put back afterwards, so a typed code survives the presenter switching masks.
     */
    override fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean) {
        val cardCodeTitle = title ?: getString(br.com.mibevel.base.R.string.default_credit_card_code_hint)

        card.code.apply {
            setFieldEnabled(this, enabled)

            val codeRawValue = rawValue
            changeMask(mask)
            rawValue = codeRawValue

            setHint(cardCodeTitle)
            errorIsRequiredField = getString(br.com.mibevel.base.R.string.error_credit_card_code_empty)
            errorDoesNotMatch = getString(br.com.mibevel.base.R.string.error_credit_card_code_invalid)
        }

        if (icon) {
            card.codeIcon.visible()
        } else {
            card.codeIcon.gone()
        }

        // The code box's visibility is what areFieldsValid, getCardFromForm and the focus chain
        // test for the code field.
        if (enabled) {
            card.codeBox.visible()
        } else {
            card.codeBox.gone()
        }

        // Every configure method ends by rebuilding the focus chain, because the set of active
        // fields may have changed.
        configureAvailableFieldsInteraction()
    }

    override fun configureCardDocument(enabled: Boolean) {
        card.document.apply {
            setFieldEnabled(this, enabled)
        }
        configureAvailableFieldsInteraction()
    }

    override fun setSelectedCardBrand(position: Int) {
        card.brand.adapter.selected = position
    }

    override fun fillCardNumber(number: String?) {
        card.number.rawValue = number
    }

    override fun fillCardName(name: String?) {
        card.name.setText(name)
    }

    override fun fillCardValidate(validate: String?) {
        card.validate.rawValue = validate
    }

    override fun fillCardCode(code: String?) {
        card.code.rawValue = code
    }

    override fun fillCardDocument(document: String?) {
        card.document.rawValue = document
    }

    /**
     * The position is sent back to the caller in the result intent, under the same key used as
     * input.
     */
    override fun onSaveCardSuccess(position: Int) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXTRA_CARD_POSITION, position)
        })
        finish()
    }

    override fun showErrorBrandNotSelected() {
        card.brand.error.visible()
        scroll.scrollVerticalTo(card.brand.error)
    }

    override fun showErrorInvalidCardNumberForSelectedBrand() {
        card.number.editText.error = getString(br.com.mibevel.base.R.string.error_credit_card_number_invalid)
        card.number.editText.requestFocus()
    }

    override fun showErrorInvalidCardCodeForSelectedBrand() {
        card.code.editText.error = getString(br.com.mibevel.base.R.string.error_credit_card_code_invalid)
        card.code.editText.requestFocus()
    }

    /**
     * The presenter is told about the choice, and any brand-missing error is hidden.
     */
    override fun onSelectBrand(option: PaymentCardBrandViewModel) {
        presenter.selectBrandOption(option)

        card.brand.error.invisible()
    }

    private fun configureCardNumberTextWatcher() {
        card.number.editText.removeTextChangedListener(cardNumberChange.textWatcher)
        card.number.editText.addTextChangedListener(cardNumberChange.textWatcher)
    }

    /**
     * The runnable reads the number when it runs, not when it is posted, so it sees the text after
     * the last keystroke. An empty number is not sent to the presenter.
     */
    internal fun createUpdateCardNumberRunnable() = Runnable {
        val rawValue = card.number.rawValue

        if (rawValue?.isNotEmpty() == true) {
            presenter.onCardNumberChange(rawValue)
        }
    }

    /**
     * The result is threaded through each check, so every field still runs its check and shows its
     * error even after an earlier one fails. Fields that are disabled, hidden or not required are
     * skipped, matching getCardFromForm.
     */
    private fun areFieldsValid(): Boolean {
        var isValid = card.number.isValid(true)

        if (card.brand.box.isVisible()) {
            if (card.brand.adapter.selected == -1) {
                card.brand.error.visible()

                // The view scrolls to the brand error only when the number passed, so a number
                // error stays the first one shown.
                if (isValid) {
                    scroll.scrollVerticalTo(card.brand.error)
                }

                isValid = false
            } else {
                card.brand.error.invisible()
            }
        }

        if (card.name.isEnabled) {
            isValid = card.name.validate(
                    { it.isNotEmpty() },
                    isValid,
                    br.com.mibevel.base.R.string.error_credit_card_name)
        }

        if (card.validate.isRequired) {
            isValid = card.validate.isValid(isValid)
        }

        if (card.codeBox.isVisible()) {
            isValid = card.code.isValid(isValid)
        }

        if (card.document.isRequired) {
            isValid = card.document.isValid(isValid)
        }

        return isValid
    }

    /**
     * Builds the card from the form using the same conditions as areFieldsValid, so only fields
     * that were checked are copied. The due date is taken from the field's displayed text; the
     * number, CVV and document are taken from their raw values.
     */
    private fun getCardFromForm(): br.com.mibevel.provider.model.CreditCard {
        val creditCard = br.com.mibevel.provider.model.CreditCard()

        creditCard.setCardNumber(card.number.rawValue)

        if (card.name.isEnabled) {
            creditCard.setHolderName(card.name.text.toString())
        }

        if (card.validate.isRequired) {
            creditCard.setDueDate(card.validate.editText.text.toString())
        }

        if (card.codeBox.isVisible()) {
            creditCard.setCVV(card.code.rawValue)
        }

        if (card.document.isRequired) {
            creditCard.setDocument(card.document.rawValue)
        }

        // The save flag is set only when the box is checked.
        if (card.saveCard.isChecked) {
            creditCard.setSaveCard(true)
        }

        return creditCard
    }

    /**
     * Runs from the next button and from the Done action; nothing is sent to the presenter unless
     * every active field passes.
     */
    private fun onNextClick() {
        if (areFieldsValid()) {
            presenter.onSaveChanges(getCardFromForm())
        }
    }

    /**
     * Asks the scanner for expiry, CVV and holder name but not postal code; the result comes back
     * through onActivityResult with REQUEST_CARD_READER.
     */
    private fun onStartCardReaderClick() {
        Intent(this, CardIOActivity::class.java).apply {
            putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
            putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
            putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true)
            putExtra("io.card.payment.intentSenderIsPayPal", false)
            putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
            startActivityForResult(this, REQUEST_CARD_READER)
        }
    }

    /**
     * Builds the ordered list of active fields and links each one to the next for keyboard
     * navigation. Example: with number, name and code active and due date and document not
     * required, number and name get Next (number to name, name to code) and code gets Done, which
     * submits the form.
     */
    private fun configureAvailableFieldsInteraction() {
        val fields = arrayListOf<EditText>()

        // Obrigatório
        fields.add(card.number.editText)

        if (card.name.isEnabled) {
            fields.add(card.name)
        }

        if (card.validate.isRequired) {
            fields.add(card.validate.editText)
        }

        if (card.codeBox.isVisible()) {
            fields.add(card.code.editText)
        }

        if (card.document.isRequired) {
            fields.add(card.document.editText)
        }

        fields.forEachIndexed { index, editText ->
            if (index < fields.size - 1) {
                editText.imeOptions = EditorInfo.IME_ACTION_NEXT
                editText.nextFocusDownId = fields[index + 1].id
                // Forward focus follows the same next field as down focus.
                editText.nextFocusForwardId = editText.nextFocusDownId
            } else {
                editText.imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }
    }

    /**
     * The enabled flag also becomes the required flag, which areFieldsValid, getCardFromForm and
     * configureAvailableFieldsInteraction read for the due date and document.
     */
    private fun setFieldEnabled(field: FieldHelper, enabled: Boolean) {
        field.isRequired = enabled
        field.editText.apply {
            setFieldEnabled(this, enabled)
        }
    }

    /**
     * Showing or hiding the container hides the field's surrounding layout, not only the EditText;
     * when no container is found, only the enabled state changes.
     */
    private fun setFieldEnabled(field: EditText, enabled: Boolean) {
        field.apply {
            isEnabled = enabled

            if (enabled) {
                field.getContainer()?.visible()
            } else {
                field.getContainer()?.gone()
            }
        }
    }
}
