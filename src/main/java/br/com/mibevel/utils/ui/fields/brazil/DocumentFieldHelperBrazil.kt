/*
 * Masks an EditText as a Brazilian CPF (###.###.###-##) and adds a CPF check on top of the base
 * numeric-mask validation. The Brazilian error messages are set when the helper is built.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.isValidCPF
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class DocumentFieldHelperBrazil(field: EditText) :
    BaseNumericMaskFieldHelper(
        field,
        field.context.getString(R.string.field_document_hint_brazil),
        "###.###.###-##"
    ) {

    init {
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }

    companion object {
        fun isValidDocument(document: String): Boolean {
            return document.isValidCPF()
        }
    }

    /**
     * The CPF check is appended after the base conditions. That puts it at the same index as
     * errorDoesNotMatch, which getValidateErrors appends, so the two overrides must stay in step.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>(
            { isValidDocument(it.toString()) }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf<String>(
            errorDoesNotMatch
        )
    }
}
