/*
 * Gives the Mexico-specific field helpers through one lazily created shared instance. Document
 * fields get the pattern-based document helper and phone fields get the common phone helper with
 * country "MX". Postal codes get a five-place numeric mask with their own error messages.
 */
package br.com.mibevel.utils.ui.fields.mexico

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.fields.common.BasePhoneFieldHelper

class FieldHelperUtilsMexico: FieldHelper.Utils() {

    companion object {
        val instance : FieldHelperUtilsMexico by lazy { FieldHelperUtilsMexico() }
        const val COUNTRY = "MX"
    }

    override fun forDocument(document: EditText): FieldHelper = DocumentFieldHelperMexico(document)

    override fun forPhone(phone: EditText): FieldHelper = BasePhoneFieldHelper(phone, COUNTRY)

    override fun forPostalCode(code: EditText): FieldHelper {
        return BaseNumericMaskFieldHelper(code, "#####").apply {
            // Both error texts are read from the field's context once, when the helper is created.
            errorIsRequiredField = code.context.getString(R.string.error_zip_code_not_informed)
            errorDoesNotMatch = code.context.getString(R.string.please_type_valid_postal_code)
        }
    }
}
