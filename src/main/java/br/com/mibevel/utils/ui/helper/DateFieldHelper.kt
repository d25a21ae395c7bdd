/*
 * Validates date text from input fields by parsing it with DateFormatter as a plain date, a
 * non-future birth date or a card expiry, or by counting mask characters.
 */
package br.com.mibevel.utils.ui.helper

import br.com.mibevel.utils.ui.formatter.DateFormatter
import org.joda.time.DateTime

object DateFieldHelper {

    @JvmStatic
    fun isValidDate(input: CharSequence?): Boolean {
        if(input == null) return false
        val date = DateFormatter.parse(
            input.toString(),
            DateFormatter.InputFormat.DATE_ONLY
        )

        return date != null
    }

    @JvmStatic
    fun isValidBirthDate(input: CharSequence?): Boolean {
        if(input == null) return false
        val date = DateFormatter.parse(
            input.toString(),
            DateFormatter.InputFormat.DATE_ONLY
        )

        return if(date != null) {
            val isFuture = DateFormatter.isFuture(date)

            if(isFuture) {
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    @JvmStatic
    fun isValidMask(input: CharSequence?): Boolean {
        // Null input becomes the text "null" and fails; only length is checked, so even
        // "12/34/5678" passes.
        val date = input.toString().replace("/","")
        return date.length == 8
    }

    fun isValidCardValidate(input: CharSequence?): Boolean {
        if(input == null) return false
        val date = DateFormatter.parse(
            input.toString(),
            DateFormatter.InputFormat.DATE_CARD
        )

        // The parsed date is moved to the last day of its month and both sides are cut to start of
        // day, so a card stays valid through its whole month.
        return if(date != null && DateTime(date).dayOfMonth().withMaximumValue().withTimeAtStartOfDay() >= DateTime.now().withTimeAtStartOfDay()) {
            true
        } else {
            false
        }
    }

}
