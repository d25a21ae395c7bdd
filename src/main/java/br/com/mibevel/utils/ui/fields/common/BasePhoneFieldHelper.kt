/*
 * Configures a phone-number EditText. On construction it sets the phone keyboard, switches to the
 * phone-specific required message and attaches a formatting watcher for the given region.
 * Validation appends two checks to the base conditions, non-empty and then possible-number for the
 * region, with their two messages in the same order. isValid runs the same pair directly, and the
 * raw value is read back with the mask stripped.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.helper.PhoneNumberTextWatcher
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

/**
 * Field helper for phone numbers: applies the phone mask and validates the number
 * for the region provided.
 */
open class BasePhoneFieldHelper constructor (field: EditText, hint: String?, private val region: String): BaseFieldHelper(field, hint) {

    /** Property used when the phone isn't valid for the region provided
     * */
    var errorInvalidPhoneNumber: String = getString(R.string.error_phone_invalid)

    /**
     * The hint comes from getLayoutHint and may be null when none is returned.
     */
    constructor(field: EditText, region: String): this(field, field.getLayoutHint()?.toString(), region)

    init {
        // Message used when a phone is required but is not informed
        errorIsRequiredField = getString(R.string.error_phone_not_informed)
        field.inputType = InputType.TYPE_CLASS_PHONE
        // setPhoneMask is open and runs here during construction, so a subclass override executes
        // before that subclass's own properties are initialized.
        initPhoneMask()
    }
    /**
     * Validate field.
     */
    override fun isValid(last: Boolean): Boolean {
        // An optional, empty field skips both checks and returns last unchanged, passing the
        // previous result through.
        return if (!isRequired && field.text.isEmpty()) {
            last
        } else {
            field.validate(arrayOf(
                    { text: CharSequence -> text.isNotEmpty() },
                    { text: CharSequence -> PhoneNumberUtil.createInstance(field.context).isPossibleNumber(text.toString(), region) }
            ), last, arrayOf(errorIsRequiredField, errorInvalidPhoneNumber))
        }
    }

    /**
     * Configures mask used on phone.
     */
    protected open fun setPhoneMask() {
        field.addTextChangedListener(PhoneNumberTextWatcher(field.context, region))
    }

    /**
     * Returns unmasked phone number.
     */
    override var rawValue: String?
        get() = Mask.unmask(this.field.text.toString())
        set(value) { super.rawValue = value }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        val default = super.getValidateConditions().toMutableList()
        default.addAll(arrayOf(
                { text: CharSequence -> text.isNotEmpty() },
                { text: CharSequence -> PhoneNumberUtil.createInstance(field.context).isPossibleNumber(text.toString(), region) }
        ))
        return default.toTypedArray()
    }

    override fun getValidateErrors(): Array<String> {
        val default = super.getValidateErrors().toMutableList()
        default.addAll(arrayOf(errorIsRequiredField, errorInvalidPhoneNumber))
        return default.toTypedArray()
    }

    private fun initPhoneMask() {
        setPhoneMask()
    }

}
