/*
 * Shows a logged-in client's profile as an editable form and sends changes through a presenter
 * that implements EditClientContract. onCreate builds the layout and shows or hides the document
 * and company sections from StoreConfig flags. It then wires the listeners and the image picker
 * and calls presenter.init(), which answers through the View callbacks such as showClientData,
 * closeDueNotLogged, onUpdateSuccess and onUpdateImageSuccess. Saving first runs isValid() over
 * the shown fields and, only if every check passes, turns the form into presenter.updateClient
 * arguments, while a picked image goes straight to presenter.updateClientImage.
 */
package br.com.mibevel.client.presentation.edit

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.ClientProfileImageHelper
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.ImagePicker
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.Mask

import java.io.File

open class EditClientActivity : MibevelBaseActivity(), EditClientContract.View {

    /**
     * Created in the constructor with this activity as its view, before onCreate runs; as a
     * protected var a subclass may swap it, but only before onCreate calls presenter.init().
     */
    protected var presenter : EditClientContract.Presenter

    init {
        presenter = EditClientPresenter(this)
    }

    private val imagePicker by lazy { ImagePicker(this) }

    /**
     * These view properties resolve on first read, so they must only be touched after
     * setContentView in onCreate, when the layout exists.
     */
    protected val scrollView by lazy { findViewById<ScrollView>(R.id.register_client_scrollview) }
    protected val name by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname by lazy { findViewById<EditText>(R.id.surname) }
    protected val document by lazy { FieldHelper.Utils.getInstance().forDocument(findViewById<EditText>(R.id.document)) }
    protected val birthdate by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email by lazy { findViewById<EditText>(R.id.email) }
    protected val phone by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById<EditText>(R.id.phone)) }
    protected val genderGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    protected val saveChanges by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    protected val profilePicture by lazy { findViewById<ImageView>(R.id.profile_header_image) }
    protected val changePictureOverlay by lazy { findViewById<View>(R.id.btn_change_picture) }

    /**
     * Both flags are read once per activity instance and reused by onCreate, isValid and
     * sendUpdateClient, so the shown sections, the checks and the sent values stay consistent.
     */
    private val hasDocument by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasDocument) }
    private val hasCompanyInformation by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_client)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_edit_profile)

        colorRadioButton()
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_REGISTER_CLIENT_GENDER_OTHER))
            genderGroup.findViewById<View>(R.id.other_radio_button).visible()

        // Email is shown but cannot be edited, and sendUpdateClient does not pass it to the
        // presenter.
        email.isEnabled = false

        if (!hasDocument) {
            document.editText.gone()
            // With the document field hidden, keyboard navigation from the last name jumps to
            // email instead of to an invisible field.
            lastname.nextFocusDownId = R.id.email
        } else {
            document.editText.visible()
        }

        // The requirement is set even when the field is hidden; isValid only consults the document
        // field when hasDocument is true.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)

        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true

        if (hasCompanyInformation) {
            companyInformation.visible()
        } else {
            companyInformation.gone()
        }

        // region Listeners
        saveChanges.setOnClickListener { onSaveClick() }

        profilePicture.setOnClickListener { }
        changePictureOverlay.setOnClickListener { }
        // endregion

        imagePicker.apply {
            setCameraEnabled(false)
            setGalleryEnabled(false)
            setMultipleFile(false)
            // Only the first picked file is forwarded; a null or empty result is ignored.
            setOnImagePickResult { files ->
                files?.also {
                    if (it.isNotEmpty())
                        onImagePickerResult(it[0])
                }
            }
        }

        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_edit_client))
    }

    override fun onPause() {
        // Tracking is disposed and the keyboard hidden before super.onPause, the reverse of
        // onResume, which initializes tracking after super.onResume.
        ExternalApis.dispose(this)
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The image picker gets the first chance at the result; when it claims the request, the
        // base activity never receives it, and permission results follow the same rule below.
        if (imagePicker.handleActivityResult(requestCode, resultCode, data))
            return

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (imagePicker.handlePermissionResult(requestCode, permissions, grantResults))
            return

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun closeDueNotLogged() {
        finish()
    }

    override fun showClientData(client: ClientData) {
        showProfilePicture(client)
        name.setText(client.firstName)
        lastname.setText(client.lastName)
        email.setText(client.email)
        // A missing birth date is passed to the formatter as an empty string rather than null.
        birthdate.setText(DateFormatter.format(context, client.birthDate ?: "", DateFormatter.Type.DATE_ONLY))
        // Phone and document are filled through the helpers' rawValue instead of the EditText text
        // directly.
        phone.rawValue = client.phone
        document.rawValue = client.document
        companyInformation.setCompanyInformation(client)

        // The first radio button is checked by default; a matching gender overrides it
        var isGenderOthersChecked = false

        // Example: children tagged "M" then "F" with gender "F": the first pass checks "M" as the
        // default, the second matches "F" and checks it, so "F" stays selected; if no tag matches,
        // "M" stays, and with no children the range 0..-1 is empty.
        for (counter in 0..(genderGroup.childCount - 1)) {

            val radioButton = genderGroup.getChildAt(counter) as? RadioButton
            if (radioButton != null) {
                // The tag is compared by its string form, so a button without a tag compares as
                // "null".
                if (radioButton.tag.toString() == client.gender) {
                    isGenderOthersChecked = true
                    genderGroup.check(radioButton.id)
                } else if (!isGenderOthersChecked) {
                    isGenderOthersChecked = true
                    genderGroup.check(radioButton.id)
                }
            }
        }
    }

    override fun onUpdateSuccess(client: ClientData) {
        // RESULT_OK tells the launching screen the profile was saved before this one closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUpdateImageSuccess(client: ClientData) {
        // Only the picture is refreshed; the form fields keep what the user has typed.
        showProfilePicture(client)
    }

    private fun colorRadioButton() {
        // Checked buttons take the theme colour and unchecked ones the unchecked colour;
        // ColorStateList uses the first state row that matches the button's state.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )

        val colors = intArrayOf(
            mibevelTheme.mibevelColor.formattedColor,
            ContextCompat.getColor(context, R.color.selector_color_unchecked)
        )

        val myList = ColorStateList(states, colors)
        // Children of the group that are not RadioButtons are skipped by the safe cast.
        for (counter in 0..(genderGroup.childCount - 1)) {
            val radioButton = genderGroup.getChildAt(counter) as? RadioButton
            radioButton?.setTextColor(myList)
        }
    }

    private fun showProfilePicture(clientData: ClientData) {
        // Built with the header image view, the client and a placeholder drawable; the
        // change-picture overlay is hidden each time a picture is shown.
        ClientProfileImageHelper(profilePicture, clientData, R.drawable.person_image_empty).apply {
            changePictureOverlay?.gone()
        }
    }

    private fun isValid(): Boolean {
        // Each validate call receives the running result and returns it combined with its own
        // check, so every field is checked and can show its own error even after an earlier field
        // failed.
        var isValid = true
        isValid = name.validate({ it.isNotEmpty() }, isValid, R.string.error_name_not_informed)
        isValid = lastname.validate({ it.isNotEmpty() }, isValid, R.string.error_lastname_not_informed)
        // Each check in the array pairs with the error message at the same position in the message
        // array.
        isValid = email.validate(
            arrayOf<(CharSequence) -> Boolean>(
                { it.isNotEmpty() },
                { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
            ), isValid, arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))
        isValid = birthdate.validate(
            arrayOf<(CharSequence) -> Boolean>(
                { it.isNotEmpty() },
                { DateFieldHelper.isValidDate(it) },
                { DateFieldHelper.isValidBirthDate(it) },
                { DateFieldHelper.isValidMask(it) }
            ), isValid, arrayOf(R.string.error_birthdate_not_informed, R.string.error_birthdate_format_wrong, R.string.error_birthdate_in_future, R.string.error_birthdate_format_wrong))
        isValid = phone.isValid(isValid)
        // Document and company checks run only when those sections are enabled, so hidden fields
        // cannot block saving.
        if (hasDocument) {
            isValid = document.isValid(isValid)
            if (document.isRequired)
                document.editText.validate({ it.isNotEmpty() }, isValid, R.string.error_document_not_informed)
        }
        if (hasCompanyInformation) {
            isValid = companyInformation.isValid(isValid)
        }
        return isValid
    }

    private fun onSaveClick() {
        // When any check fails nothing is sent and the errors stay on the fields.
        if (isValid())
            sendUpdateClient()
    }

    private fun sendUpdateClient() {
        KeyboardHelper.hide(context, toolbar)
        val radioSelectedGender = genderGroup.findViewById<View>(genderGroup.checkedRadioButtonId)
        // Company values are sent only when the section is enabled and the company option is
        // checked; otherwise all four go as null.
        val hasCompanyRequired = hasCompanyInformation && companyInformation.isCompanyChecked()

        // The birth date is parsed from the masked date-only text and reformatted as ISO 8601;
        // phone falls back to an empty string, document is null when disabled, and gender is the
        // tag of the checked radio button.
        presenter.updateClient(name.text.toString(), lastname.text.toString(),
            DateFormatter.format(
                context, DateFormatter.parse(
                    birthdate.text.toString(),
                    DateFormatter.InputFormat.DATE_ONLY
                ), DateFormatter.Type.ISO8601
            ), phone.rawValue ?: "", if (hasDocument) document.rawValue else null, radioSelectedGender.tag.toString(),
            if (hasCompanyRequired) companyInformation.getCompanyDocument() else null,
            if (hasCompanyRequired) companyInformation.getCompanyRealName() else null,
            if (hasCompanyRequired) companyInformation.getCompanyTradeMarkName() else null,
            if (hasCompanyRequired) companyInformation.getCompanyStateInscription() else null
        )
    }

    private fun onImagePickerResult(file: File) {
        presenter.updateClientImage(file)
    }
}
