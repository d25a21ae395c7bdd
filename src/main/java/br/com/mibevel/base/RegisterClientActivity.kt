/*
 * Collects a new client's details on a form, checks them and submits them for registration, then
 * opens a confirmation screen for the created client. onCreate shows or hides the document and
 * company fields according to store configuration flags. It also sets required flags, the
 * birthdate mask and optional length limits, and wires the save button. Pressing save runs
 * isValid, which threads one Boolean through every field check, so each check runs even after an
 * earlier one fails. Only when all checks pass does sendRegisterClient build the request and call
 * the client service; an OK result from the confirmation screen is passed back to this activity's
 * caller.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.Mask

/**
 * Open, with startConfirmClientActivity also open, so a subclass can change what happens after a
 * client is registered.
 */
open class RegisterClientActivity : MibevelBaseActivity() {

    /**
     * Every view is resolved lazily on first access, so none of these may be read before
     * setContentView runs in onCreate.
     */
    protected val scrollView : ScrollView by lazy {
        findViewById<ScrollView>(R.id.register_client_scrollview)
    }

    protected val name : EditText by lazy {
        findViewById<EditText>(R.id.name)
    }

    protected val lastname : EditText by lazy {
        findViewById<EditText>(R.id.surname)
    }

    /**
     * Document and phone are wrapped in a FieldHelper, which supplies the isRequired flag, the
     * isValid check and the rawValue sent in the request.
     */
    protected val document : FieldHelper by lazy {
        FieldHelper.Utils.getInstance().forDocument(findViewById<EditText>(R.id.document))
    }

    protected val birthdate : EditText by lazy {
        findViewById<EditText>(R.id.birthdate)
    }

    protected val email : EditText by lazy {
        findViewById<EditText>(R.id.email)
    }

    protected val phone : FieldHelper by lazy {
        FieldHelper.Utils.getInstance().forPhone(findViewById<EditText>(R.id.phone))
    }

    protected val genderGroup : RadioGroup by lazy {
        findViewById<RadioGroup>(R.id.gender)
    }

    protected val saveChanges : Button by lazy {
        findViewById<Button>(R.id.save_changes_button)
    }

    protected val companyInformation : CorporateProfileFieldsView by lazy {
        findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information)
    }

    protected val nameSurnameContainer : LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.name_surname_container)
    }


    /**
     * Read from StoreConfig once on first use and kept for the activity's life. The same value
     * drives visibility in onCreate, the checks in isValid and the fields sent in
     * sendRegisterClient, so the three stay in step.
     */
    private val hasDocument by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hasDocument)
    }
    private val hasCompanyInformation by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_register_client)

        setTitle(R.string.title_activity_register_client)

        setDisplayHomeAsUpEnabled(true)

        colorRadioButton()

        // The extra gender option is made visible only when this resource flag is true; otherwise
        // it keeps its layout visibility.
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_REGISTER_CLIENT_GENDER_OTHER)) {
            genderGroup.findViewById<View>(R.id.other_radio_button).visible()
        }


        if (!hasDocument) {
            document.editText.gone()
            // With the document field hidden, the next-focus action from the last name goes
            // straight to email instead of landing on a gone view.
            lastname.nextFocusDownId = R.id.email
        } else {
            document.editText.visible()
        }
        // Read from its own flag rather than from hasDocument, so a shown document field can still
        // be optional.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
        Mask.insert(birthdate, getString(R.string.mask_birthdate))

        // The phone is always required, whatever the configuration says.
        phone.isRequired = true

        if (hasCompanyInformation) {
            companyInformation.visible()
        } else {
            companyInformation.gone()
        }

        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            // Caps the first name at 30 characters and the last name at 150.
            name.setMaxLength(30)
            lastname.setMaxLength(150)
        }

       saveChanges.setOnClickListener {
            registerNewClient()
        }
    }

    override fun onResume() {
        super.onResume()
        // Initialised on each resume and disposed on each pause, so every visible period has one
        // matching pair; the screen view is reported on every resume.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_register_client))
    }

    override fun onPause() {
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    /**
     * Only an OK result from the confirmation screen is handled. It copies that result and its
     * data to this activity's caller, finishes, and returns early to skip super. Any other result
     * leaves the user on the form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of the client confirmation screen
            LoginActivity.RESPONSE_CONFIRM_CLIENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                    return
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Replaces the whole filter array, so any filters the field already had are dropped.
     */
    private fun EditText.setMaxLength(maxLength : Int) {
        filters = arrayOf(
                InputFilter.LengthFilter(maxLength)
        )
    }

    /**
     * Checked buttons take the theme colour and unchecked ones the unchecked colour. The checked
     * state is listed first because the first matching state wins. Children that are not
     * RadioButtons are skipped by the safe cast.
     */
    private fun colorRadioButton() {
        val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
        )

        val colors = intArrayOf(
                mibevelTheme.mibevelColor.getFormattedColor(),
                ContextCompat.getColor(context, R.color.selector_color_unchecked)
        )

        val colorStateList = ColorStateList(states, colors)

        (0 until genderGroup.childCount).forEach {

            val button: View = genderGroup.getChildAt(it)

            (button as? RadioButton)?.setTextColor(colorStateList)
        }
    }

    /**
     * Each validate call gets the running result and returns the new one, starting from true. For
     * example, an empty name makes it false, and it stays false even when every later field
     * passes.
     */
    private fun isValid() : Boolean {
        // Nome
        var validation = name.validate({ it.isNotEmpty() }, true, R.string.error_name_not_informed)

        // Sobrenome
        validation = lastname.validate({ it.isNotEmpty() }, validation, R.string.error_lastname_not_informed)

        // Email
        validation = email.validate(arrayOf<(CharSequence) -> Boolean>(
                { it.isNotEmpty() },
                { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
        ), validation, arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))


        // The three checks pair by position with the three messages: empty, bad format, then a
        // date in the future.
        validation =  birthdate.validate(arrayOf<(CharSequence) -> Boolean>(
                { it.isNotEmpty() },
                { DateFieldHelper.isValidDate(it) },
                { DateFieldHelper.isValidBirthDate(it) }
        ), validation, arrayOf(R.string.error_birthdate_not_informed, R.string.error_birthdate_format_wrong, R.string.error_birthdate_in_future))


        validation = phone.isValid(validation)

        if (hasDocument) {
            validation = document.isValid(validation)

            if (document.isRequired) {
                document.editText.validate({ it.isNotEmpty() }, validation, R.string.error_document_not_informed)
            }
        }

        if (hasCompanyInformation) {
            validation = companyInformation.isValid(validation)
        }

        return validation
    }

    private fun sendRegisterClient() {
        val registerClientBody = RegisterClientBody()

        // The gender sent is the tag of the checked radio button, turned into a string.
        val genderRadioButton = genderGroup.findViewById<View>(genderGroup.checkedRadioButtonId)

        registerClientBody.firstName = name.text.toString()
        registerClientBody.lastName = lastname.text.toString()
        registerClientBody.phone = phone.rawValue
        registerClientBody.gender = genderRadioButton.tag.toString()
        // The typed date-only text is parsed and rewritten in ISO 8601 before it is sent.
        registerClientBody.birthDate = DateFormatter.format(context, DateFormatter.parse(birthdate.text.toString(), DateFormatter.InputFormat.DATE_ONLY), DateFormatter.Type.ISO8601)
        registerClientBody.email = email.text.toString()

        // The document and company data are added only when their fields are enabled, matching
        // what isValid checked.
        if (hasDocument) {
            registerClientBody.document = document.rawValue
        }

        if (hasCompanyInformation) {
            companyInformation.fillClientData(registerClientBody)
        }

        // The loading dialog is shown before the call and dismissed in both the success and the
        // error callback.
        showLoadingDialog()
        ClientService.getInstance().registerNewClient(registerClientBody, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                dismissLoadingDialog()

                // Success is reported to the external services before the confirmation screen
                // opens.
                ExternalApis.sendRegisterSuccess(result)

                startConfirmClientActivity(result)
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Passes the created client as a JSON extra under "clientData" and uses the request code that
     * onActivityResult looks for.
     */
    protected open fun startConfirmClientActivity(clientData: ClientData) {
        val intent = Intent(applicationContext, ConfirmClientActivity::class.java)
        intent.putJsonExtra("clientData", clientData)
        startActivityForResult(intent, LoginActivity.RESPONSE_CONFIRM_CLIENT)
    }


    /**
     * Nothing is sent unless every check in isValid passes.
     */
    private fun registerNewClient() {
        if (isValid()) {
            sendRegisterClient()
        }
    }
}
