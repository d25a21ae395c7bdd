/*
 * Checks a Mexican document field against a pattern: three or four letters (Ñ and & included), a
 * six-digit YYMMDD date with month 01–12 and day 01–31, two letters or digits, then a final A or
 * digit. A single space, a hyphen, or both may separate the parts. The init step makes the
 * keyboard uppercase, sets both error messages and installs input filters.
 */
package br.com.mibevel.utils.ui.fields.mexico

import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.common.BaseRegexFieldHelper

class DocumentFieldHelperMexico(field : EditText) : BaseRegexFieldHelper(
    field,
    field.context.getString(R.string.field_document_hint_mexico),
    "([A-Z\u00d1&]{3,4}) ?(?:- ?)?(\\d{2}(?:0[1-9]|1[0-2])(?:0[1-9]|[12]\\d|3[01])) ?(?:- ?)?([A-Z\\d]{2})([A\\d])".toRegex()
) {

    init {
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)

        val regex = "[\\w\u00d1\\d\\-&]".toRegex()

        // Filters run in array order, so AllCaps turns a typed ñ into Ñ before the character
        // check, and the length cap of 20 applies before the check too.
        field.filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter.LengthFilter(20),
            // Keeps only allowed characters; null accepts the input unchanged
            InputFilter { source, start, end, _, _, _ ->
                var keepOriginal = true
                val sb = StringBuilder()
                for (i in start until end) {
                    val character = source[i]
                    if (character.toString().matches(regex)) {
                        sb.append(character)
                    } else {
                        keepOriginal = false
                    }
                }
                // Returning null keeps the typed text as is; otherwise only the allowed characters
                // go in, so pasting "AB.C" inserts "ABC".
                if (keepOriginal) null else sb
            }
        )
    }

}
