/*
 * Masks an EditText as a Brazilian CEP (#####-###) with the base numeric-mask helper. It only
 * swaps in Brazilian messages for empty and mismatched input.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class PostalCodeFieldHelperBrazil(field: EditText) : BaseNumericMaskFieldHelper(field, "#####-###") {

    init {
        errorIsRequiredField = getString(R.string.error_zip_code_not_informed)
        errorDoesNotMatch = getString(R.string.please_type_valid_postal_code)
    }
}
