/*
 * Factory that returns the Brazilian phone, postal-code and document helpers for a given EditText.
 * A single shared instance is created lazily on first access.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper

class FieldHelperUtilsBrazil : FieldHelper.Utils() {

    companion object {
        val instance: FieldHelperUtilsBrazil by lazy {
            FieldHelperUtilsBrazil()
        }
    }

    override fun forPhone(phone: EditText): FieldHelper {
        return PhoneFieldHelperBrazil(phone)
    }

    override fun forPostalCode(code: EditText): FieldHelper {
        return PostalCodeFieldHelperBrazil(code)
    }

    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperBrazil(document)
    }
}
