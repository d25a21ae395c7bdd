/*
 * Handles a "##/##/####" date field. Values are written as a plain display date and read back as
 * ISO8601 text. Validation appends a parse check and an optional future-date check to the mask
 * checks.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.formatter.DateFormatter
import java.util.Date

open class BaseDateFieldHelper(field: EditText, hint: String?) : BaseNumericMaskFieldHelper(field, hint, "##/##/####") {

    constructor(field: EditText) : this(field, field.getLayoutHint()?.toString())

    var errorInvalidDate = ""
    var disableFutureDate = false

    var errorFutureDate = ""

    /**
     * The setter parses the incoming value and writes it in display form through the parent
     * setters. The getter parses the field text, not the unmasked digits, and returns ISO8601
     * text.
     */
    override var rawValue: String?
        set(value) { super.rawValue = DateFormatter.format(this.field.context, DateFormatter.parse(value), DateFormatter.Type.DATE_ONLY) }
        get() = DateFormatter.format(this.field.context, parseDate(), DateFormatter.Type.ISO8601)

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions().plus(arrayOf<(CharSequence) -> Boolean>(
                { it.parseDate() != null },
                { !disableFutureDate || (it.parseDate()?.run { !DateFormatter.isFuture(this) } ?: false) }
        ))
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(
                errorInvalidDate,
                errorFutureDate
        )
    }

    private fun CharSequence.parseDate(): Date? {
        return Companion.parseDate(this)
    }

    private fun parseDate(): Date? {
        return Companion.parseDate(field.text)
    }

    companion object {
        fun parseDate(date: CharSequence?): Date? {
            // A year starting with "00" is rejected as invalid
            try {
                // With fewer than three parts, or a year shorter than two characters, indexing
                // throws, the check is skipped and DateFormatter decides. "12/05/0023" returns
                // null here.
                val parts = date?.split("/")
                if (parts?.get(2)?.get(0)?.toString() == "0" && parts[2][1].toString() == "0") {
                    return null
                }
            } catch (e: Exception) {
            }
            return DateFormatter.parse(date?.toString(), DateFormatter.InputFormat.DATE_ONLY)
        }
    }
}
