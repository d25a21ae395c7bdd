/*
 * Validates a card expiry field typed as "##/##". It reuses the numeric mask checks and appends
 * one more condition, DateFieldHelper.isValidCardValidate, paired with errorInvalidDate.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.DateFieldHelper

open class BaseCardValidateFieldHelper(field: EditText, hint: String?) : BaseNumericMaskFieldHelper(field, hint, "##/##") {

    constructor(field: EditText) : this(field, field.getLayoutHint()?.toString())

    /**
     * Message for the final check; it stays empty until a caller sets it.
     */
    var errorInvalidDate = ""

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions().plus(arrayOf<(CharSequence) -> Boolean>(
                { DateFieldHelper.isValidCardValidate(it) }
        ))
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(
                errorInvalidDate
        )
    }
}
