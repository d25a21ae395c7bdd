/*
 * Validates a Brazilian phone field on top of the generic phone helper and requires an area code
 * (DDD). isValid runs its own four ordered checks through field.validate and pairs each check with
 * an error message by position. getValidateConditions and getValidateErrors extend the base lists
 * with an at-least-11-digit rule.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.common.BasePhoneFieldHelper
import br.com.mibevel.utils.ui.helper.Mask
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class PhoneFieldHelperBrazil @JvmOverloads constructor(
    field: EditText,
    hint: String? = field.getLayoutHint()?.toString()
) :
    BasePhoneFieldHelper(field, hint, "BR") {
    companion object {
        private const val BRAZIL_CODE = "BR"
    }

    var errorPhoneNumberWithoutCityCode: String = getString(R.string.error_phone_without_ddd)

    /**
     * The appended rule needs at least 11 unmasked digits, e.g. (11) 98765-4321. Its message is
     * appended at the matching index in getValidateErrors.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>(
            { Mask.unmask(it.toString()).length >= 11 }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf<String>(
            errorPhoneNumberWithoutCityCode
        )
    }

    // Checks that the unmasked number is long enough to include the area code (DDD)
    private fun validateDDDPhoneBrazil(number: String): Boolean {
        return when {
            // Any space is taken as already separating an area code, so the check passes.
            number.contains(" ") -> true
            // A number starting with 9 needs more than 9 unmasked digits, so 98765-4321 (9 digits)
            // fails. Other numbers need more than 8 digits.
            number.replace(" ", "").substring(0, 1) == "9" -> Mask.unmask(number).length > 9
            else -> Mask.unmask(number).length > 8
        }
    }

    override fun isValid(last: Boolean): Boolean {
        // The field is checked only when it is required or has text. An empty optional field
        // returns last unchanged.
        if (isRequired || field.text.isNotEmpty()) {
            // The four conditions map by index to the four messages. The possible-number check and
            // the 10-or-11-digit check both report errorInvalidPhoneNumber.
            return field.validate(
                conditions = arrayOf(
                    { number: CharSequence ->
                        number.isNotEmpty()
                    },
                    { number: CharSequence ->
                        validateDDDPhoneBrazil(number.toString())
                    },
                    { number: CharSequence ->
                        val phoneUtil = PhoneNumberUtil.createInstance(field.context)
                        // A new PhoneNumberUtil is built from the context on every check. It then
                        // judges whether the text is a plausible length for region BR.
                        phoneUtil.isPossibleNumber(
                            number.toString(),
                            BRAZIL_CODE
                        )
                    },
                    { number: CharSequence ->
                        Mask.unmask(number.toString()).length == 11 ||
                                Mask.unmask(number.toString()).length == 10
                    }
                ),
                formValidation = last,
                errorMessages = arrayOf(
                    errorIsRequiredField,
                    errorPhoneNumberWithoutCityCode,
                    errorInvalidPhoneNumber,
                    errorInvalidPhoneNumber
                )
            )
        }

        return last
    }
}
