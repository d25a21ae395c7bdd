/*
 * Validates an EditText against a regex. It appends two checks to the base conditions, non-empty
 * and then a full match, and adds their two messages in the same order.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint

/**
 * Field helper to validate with regex.
 * Inherits from [BaseFieldHelper]
 * @property errorDoesNotMatch Error message for regex validation
 */
open class BaseRegexFieldHelper (field: EditText, hint: String?, private val regex: Regex): BaseFieldHelper(field, hint) {

    /**
     * This is empty by default, so a mismatch reports an empty message unless a caller sets one.
     */
    var errorDoesNotMatch: String = ""

    constructor(field: EditText, regex: Regex): this(field, field.getLayoutHint()?.toString(), regex)

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        val default = super.getValidateConditions().toMutableList()
        default.addAll(arrayOf(
                { text: CharSequence -> text.isNotEmpty() },
                { text: CharSequence -> text.matches(regex) }
        ))
        return default.toTypedArray()
    }

    override fun getValidateErrors(): Array<String> {
        val default = super.getValidateErrors().toMutableList()
        default.addAll(arrayOf(errorIsRequiredField, errorDoesNotMatch))
        return default.toTypedArray()
    }

}
