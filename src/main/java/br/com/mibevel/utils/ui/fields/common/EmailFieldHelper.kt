/*
 * Sets an email keyboard on the field and adds one format check, Android's Patterns.EMAIL_ADDRESS,
 * after the base validation conditions. errorInvalidEmailFormat is appended to the errors at the
 * matching position.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.util.Patterns
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint

/**
 * This class helps the email field adding some validation on e-mail itself
 */
class EmailFieldHelper constructor(field: EditText, hint: String?): BaseFieldHelper(field, hint) {

    /** Property used when email isn't in a valid format
     * */
    var errorInvalidEmailFormat: String = ""

    constructor(field: EditText): this(field, field.getLayoutHint()?.toString())

    init {
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        val default = super.getValidateConditions().toMutableList()
        default.addAll(arrayOf(
                { text: CharSequence -> Patterns.EMAIL_ADDRESS.matcher(text).matches() }
        ))
        return default.toTypedArray()
    }

    override fun getValidateErrors(): Array<String> {
        val default = super.getValidateErrors().toMutableList()
        // This keeps the errors in step with the conditions list, with one message for the one
        // added condition.
        default.addAll(arrayOf(errorInvalidEmailFormat))
        return default.toTypedArray()
    }

}
