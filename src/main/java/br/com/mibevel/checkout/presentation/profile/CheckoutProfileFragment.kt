/*
 * Collects the buyer's profile during checkout: an email field, personal fields (name, last name,
 * document, phone) and an optional company block that is inflated on demand. The fragment is the
 * passive view of a presenter. It forwards email changes, next clicks and login results to the
 * presenter, which then shows, enables and fills the fields through the View callbacks. Company
 * state lives in the corporate object, and its lateinit views exist only after
 * setCompanyFieldsVisibility(true), so uses of them are guarded by corporate.enabled. On next, the
 * visible fields are validated locally and then packed into a ClientData by createClientData.
 */
package br.com.mibevel.checkout.presentation.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.getTextInputLayout
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelCheckBox
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

open class CheckoutProfileFragment : CheckoutBaseFragment(), CheckoutProfileContract.View {

    companion object {
        /**
         * Request code for the login redirect; onActivityResult matches only this code and ignores
         * the result code, so returning from login for any reason reruns presenter.init.
         */
        private const val REQUEST_LOGIN = 0x10e6
        private const val STEPCHECKOUT = "checkout_client"
        fun newInstance(): CheckoutProfileFragment {
            return CheckoutProfileFragment()
        }
    }

    private lateinit var requireLoginPlaceHolder: MibevelPlaceHolder
    private lateinit var allFieldsLayout: View

    private lateinit var email: AutoCompleteTextView

    private lateinit var clientFieldsLayout: LinearLayout

    //Main
    private lateinit var name: EditText
    private lateinit var lastname: EditText
    private lateinit var document: FieldHelper
    private lateinit var phone: FieldHelper
    private lateinit var nextButton: View

    /**
     * Built on first access, normally the presenter.init() call at the end of onCreateView;
     * subclasses swap the implementation by overriding createPresenter.
     */
    private val presenter: CheckoutProfileContract.Presenter by lazy {
        createPresenter()
    }

    //Corporate
    private val corporate = object {
        var enabled = false
        lateinit var layout: View
        lateinit var check: MibevelCheckBox
        lateinit var document: FieldHelper
        lateinit var realName: EditText
        lateinit var tradeMarkName: EditText
        lateinit var stateInscription: EditText
        lateinit var stateInscriptionCheck: MibevelCheckBox
    }

    /**
     * Read once from StoreConfig; when false, the document field is hidden in onCreateView.
     */
    private val hasDocument by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hasDocument)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_profile, container, false)

        allFieldsLayout = view.findViewById(R.id.checkout_profile_fields_container)
        requireLoginPlaceHolder = view.findViewById(R.id.checkout_profile_require_login_place_holder)

        email = view.findViewById(R.id.email_personal_info)

        clientFieldsLayout = view.findViewById(R.id.full_form_personal_info)

        name = view.findViewById(R.id.name_personal_info)
        lastname = view.findViewById(R.id.lastname_personal_info)
        // The FieldHelper wrappers hold the masked editors and expose rawValue, isRequired and
        // isValid, which the validation and ClientData building below rely on.
        document = FieldHelper.Utils.getInstance().forDocument(view.findViewById(R.id.cpf_personal_info))
        phone = FieldHelper.Utils.getInstance().forPhone(view.findViewById(R.id.phone_personal_info))
        nextButton = view.findViewById(R.id.checkout_profile_next)

        nextButton.setOnClickListener { onClickNext() }
        requireLoginPlaceHolder.setButtonOnClickListener { onClickLogin() }

        StoreConfig.getString(ConfigurationEnum.UserEmailPlaceholder)?.let {
            if (it.isNotEmpty()) {
                email.setLayoutHint(it)
            }
        }

        // Returning false means the listener does not consume the action, so the default IME
        // handling still runs after the email is reported.
        email.setOnEditorActionListener { _, i, _ ->
            if (i == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                presenter.changeEmail(email.text.toString())
            }

            false
        }

        // Losing focus reports the email only while the view is still attached and enabled, so
        // detaching or disabling the field does not trigger changeEmail; gaining focus opens the
        // suggestion dropdown.
        email.setOnFocusChangeListener { v, b ->
            if (!b && v.isAttachedToWindow && v.isEnabled) {
                presenter.changeEmail(email.text.toString())
            } else if (b) {
                if (!email.isPopupShowing) {
                    email.showDropDown()
                }
            }
        }

        // Choosing a suggestion hides the keyboard, reports the autocomplete click and then sends
        // the chosen email to the presenter.
        email.setOnItemClickListener { _, _, _, _ ->
            KeyboardHelper.hide(context, email)
            ExternalApis.sendAutocompleteClickForEmail(email.text.toString())
            presenter.changeEmail(email.text.toString())
        }

        // The document requirement comes from store configuration, but it is dropped whenever the
        // company block is on, matching setCompanyFieldsVisibility.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
        if (corporate.enabled) {
            document.isRequired = false
        }
        document.hideRequiredMark = true

        // Hides the surrounding TextInputLayout when there is one, otherwise just the edit text,
        // so no empty frame is left behind.
        if (!hasDocument) {
            (document.editText.getTextInputLayout() ?: document.editText).gone()
        }

        phone.isRequired = true
        phone.hideRequiredMark = true

        // Runs last because the presenter answers through View methods that touch every field
        // bound above.
        presenter.init()

        return view
    }

    override fun onResume() {
        super.onResume()

        context?.let {
            ExternalApis.initialize(it)
        }
        activity?.let {
            ExternalApis.sendScreen(it, getString(R.string.screen_name_checkout_profile))
        }
    }

    override fun onPause() {
        // The keyboard is hidden and ExternalApis disposed before pausing, pairing with the
        // initialize call in onResume.
        KeyboardHelper.hide(context, email)

        context?.let {
            ExternalApis.dispose(it)
        }

        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOGIN) {
            presenter.init()
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun goToNextStep() {
        doWhenHaveContext {
            ExternalApis.sendChangeCheckoutStep(getString(R.string.label_next))
        }
        super.goToNextStep()
    }

    override fun closeDueToUnexpectedState() {
        // Shows a generic error and finishes the host activity, ending the checkout screen.
        showError(MibevelError())
        activity?.finish()
    }

    /**
     * The login placeholder and the form with its next button are mutually exclusive; each branch
     * shows one side and hides the other.
     */
    override fun setLoginPlaceHolderVisibility(visible: Boolean) {
        if (visible) {
            requireLoginPlaceHolder.visible()
            allFieldsLayout.gone()
            nextButton.gone()
        } else {
            requireLoginPlaceHolder.gone()
            allFieldsLayout.visible()
            nextButton.visible()
        }
    }

    /**
     * Repeated calls are harmless: true while already enabled returns at once, and false does
     * something only while enabled. Example: true, true, false inflates the block once and then
     * removes it.
     */
    override fun setCompanyFieldsVisibility(visible: Boolean) {
        if (visible) {
            if (corporate.enabled) {
                return
            }
            corporate.enabled = true
            corporate.layout = LayoutInflater.from(context).inflate(R.layout.widget_checkout_profile_company,
                    clientFieldsLayout, false)
            clientFieldsLayout.addView(corporate.layout)

            corporate.check = corporate.layout.findViewById(R.id.checkout_profile_insert_company_check)
            corporate.document = BaseNumericMaskFieldHelper(
                    corporate.layout.findViewById(R.id.cnpj), getString(R.string.mask_cnpj))

            corporate.realName = corporate.layout.findViewById(R.id.checkout_profile_real_name)
            corporate.tradeMarkName = corporate.layout.findViewById(R.id.checkout_profile_trademark_name)
            corporate.stateInscription = corporate.layout.findViewById(R.id.checkout_profile_register_state_number)
            corporate.stateInscriptionCheck =
                    corporate.layout.findViewById(R.id.checkout_profile_register_state_number_checkbox)

            val companyContainer = corporate.layout.findViewById<View>(R.id.checkout_profile_company_container)

            // In company mode neither the personal document nor the company document is marked
            // required; the company document is instead checked in isValidFields when the company
            // box is ticked.
            corporate.document.isRequired = false
            document.isRequired = false
            corporate.document.hideRequiredMark = true

            // The company checkbox only toggles the visibility of the company container; whether
            // company data is sent depends on the checkbox state in createClientData.
            corporate.check.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    companyContainer.visible()
                } else {
                    companyContainer.gone()
                }
            }

            // Ticking fills the inscription with the "not required" text and locks it, and that
            // text is what createClientData sends. Unticking clears and unlocks the field.
            // showClientData recognizes the same text when restoring.
            corporate.stateInscriptionCheck.setOnCheckedChangeListener { _, b ->
                if (b) {
                    corporate.stateInscription.setText(R.string.checkout_not_required_state_inscription)
                    corporate.stateInscription.isEnabled = false
                } else {
                    corporate.stateInscription.setText(null as CharSequence?)
                    corporate.stateInscription.isEnabled = true
                }
            }
        } else {
            if (corporate.enabled) {
                clientFieldsLayout.removeView(corporate.layout)
                corporate.enabled = false
                // Restores the document requirement from configuration, undoing the override made
                // while the company block was on.
                document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
            }
        }
    }

    override fun showEmail(email: String) {
        this.email.setText(email)
    }

    override fun setEmailEnabled(enabled: Boolean) {
        this.email.isEnabled = enabled
    }

    /**
     * The click-to-open behaviour is added only when there are suggestions, but the adapter is
     * always replaced, even with an empty list; context!! throws if the fragment is detached.
     */
    override fun showEmailOptions(emails: List<String>) {
        if (emails.isNotEmpty()) {
            email.setOnClickListener {
                if (!email.isPopupShowing) {
                    email.showDropDown()
                }
            }
        }

        email.setAdapter(ArrayAdapter<String>(context!!, R.layout.adapter_single_line, emails))
    }

    override fun showRequiredEmailError() {
        email.error = getString(R.string.error_email_not_informed)
    }

    override fun showInvalidEmailError() {
        email.error = getString(R.string.invalid_email)
    }

    override fun setClientFieldsVisibility(visible: Boolean) {

        if (visible) {
            clientFieldsLayout.visible()
        } else {
            clientFieldsLayout.gone()
        }

    }

    /**
     * Company fields are touched only when the block is inflated, since their views are lateinit.
     */
    override fun setClientFieldsEnabled(enabled: Boolean) {
        name.isEnabled = enabled
        lastname.isEnabled = enabled
        document.editText.isEnabled = enabled
        phone.editText.isEnabled = enabled

        if (corporate.enabled) {
            corporate.check.isEnabled = enabled
            corporate.document.editText.isEnabled = enabled
            corporate.realName.isEnabled = enabled
            corporate.tradeMarkName.isEnabled = enabled
            corporate.stateInscription.isEnabled = enabled
            corporate.stateInscriptionCheck.isEnabled = enabled
        }

    }

    /**
     * With a null client every text field gets null, which TextView shows as empty.
     */
    override fun showClientData(client: ClientData?) {

        this.name.setText(client?.firstName)
        this.lastname.setText(client?.lastName)
        document.rawValue = client?.document
        phone.rawValue = client?.phone

        if (corporate.enabled) {
            // The company box is ticked exactly when a corporate document exists; a null client
            // gives isNullOrEmpty true, so the box is unticked.
            corporate.check.isChecked = !client?.corporateDocument.isNullOrEmpty()
            corporate.document.rawValue = client?.corporateDocument
            corporate.realName.setText(client?.corporateName)
            corporate.tradeMarkName.setText(client?.tradeName)

            // Empty or "not required" values tick the inscription box, whose listener fills and
            // locks the field. Any other value unticks first, which clears the field, and only
            // then sets the text, so the value survives. Swapping the two steps would erase it.
            client?.stateInscription?.let {
                if (it.isEmpty() || it == getString(R.string.checkout_not_required_state_inscription)) {
                    corporate.stateInscriptionCheck.isChecked = true
                } else {
                    corporate.stateInscriptionCheck.isChecked = false
                    corporate.stateInscription.setText(it)
                }
            } ?: run {
                corporate.stateInscriptionCheck.isChecked = true
            }

        }
    }

    protected open fun createPresenter(): CheckoutProfileContract.Presenter {
        return CheckoutProfilePresenter(this)
    }

    /**
     * Corporate data is filled only when the block exists and its box is ticked; otherwise those
     * ClientData properties keep their defaults.
     */
    protected open fun createClientData(): ClientData {
        val data = ClientData()

        data.email = email.text.toString()

        data.firstName = this.name.text.toString()
        data.lastName = this.lastname.text.toString()
        data.document = document.rawValue
        data.phone = phone.rawValue

        if (corporate.enabled && corporate.check.isChecked) {
            data.isCorporate = true
            data.corporateDocument = corporate.document.rawValue
            data.corporateName = corporate.realName.text.toString()
            data.tradeName = corporate.tradeMarkName.text.toString()
            data.stateInscription = corporate.stateInscription.text.toString()
        }

        return data
    }

    /**
     * The running flag is passed into each validate/isValid call and replaced by its result, with
     * name starting the chain from true. Disabled fields are skipped, as is the document when not
     * required.
     */
    private fun isValidFields(): Boolean {
        var valid = true
        if (name.isEnabled) {
            valid = name.validate({ s ->
                s.isNotEmpty()
            }, true, R.string.error_name_not_informed)
        }

        if (lastname.isEnabled) {
            valid = lastname.validate({
                it.isNotEmpty()
            }, valid, R.string.error_lastname_not_informed)
        }

        if (document.isRequired && document.editText.isEnabled) {
            valid = document.isValid(valid)
        }

        if (phone.editText.isEnabled) {
            valid = phone.isValid(valid)
        }

        if (corporate.enabled && corporate.check.isChecked) {
            if (corporate.document.editText.isEnabled) {
                // Two rules, non-empty and Methods.isCNPJ, are paired by position with their two
                // error messages.
                valid = corporate.document.editText.validate(
                        arrayOf<(CharSequence) -> Boolean>(
                                {
                                    it.isNotEmpty()
                                },
                                {
                                    Methods.isCNPJ(it.toString())
                                }),
                        valid,
                        arrayOf(R.string.error_cnpj_not_informed, R.string.error_cnpj_not_valid))
            }

            if (corporate.realName.isEnabled) {
                valid = corporate.realName.validate({
                    it.isNotEmpty()
                }, valid, R.string.error_empty_company_real_name)
            }

            if (corporate.tradeMarkName.isEnabled) {
                valid = corporate.tradeMarkName.validate({
                    it.isNotEmpty()
                }, valid, R.string.error_empty_company_trademark)
            }

            // The inscription must be non-empty only while it is not marked as not required.
            if (!corporate.stateInscriptionCheck.isChecked) {
                valid = corporate.stateInscription.validate({ it.isNotEmpty() }, valid,
                        R.string.checkout_error_empty_company_state_inscription)
            }

        }

        return valid
    }

    //region Actions

    private fun onClickNext() {
        // With the client fields hidden, next only resubmits the email so the presenter can decide
        // what to show; otherwise the fields are validated, the step event is sent and the built
        // ClientData goes to the presenter.
        if (!clientFieldsLayout.isVisible()) {
            presenter.changeEmail(email.text.toString())
        } else {
            if (isValidFields()) {
                ExternalApis.sendChangeCheckoutStep(STEPCHECKOUT)
                presenter.onNextClick(createClientData())
            }
        }
    }

    private fun onClickLogin() {
        // activity!! throws if the fragment is detached; the result comes back through
        // onActivityResult under REQUEST_LOGIN.
        RedirectController.redirect(activity!!, ModuleName.LOGIN, REQUEST_LOGIN, null)
    }

    //endregion
}
