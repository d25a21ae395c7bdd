/*
 * Turns a numeric EditText into a currency input. Each edit keeps only the digits, scales them by
 * the currency's fraction digits, reformats them with the locale's currency format and restores
 * the caret. setRawValue and getRawValueFloat convert through the same lazy NumberFormat.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow

/**
 * This class helps the 'price' field to be masked accordingly with the 'currency'
 * of the locale provided
 */
class BasePriceFieldHelper constructor(field: EditText, hint: String?, private val locale: Locale): BaseFieldHelper(field, hint) {

    constructor(field: EditText): this(field, field.getLayoutHint()?.toString(), LocaleHelper.getCurrency())
    constructor(field: EditText, locale: Locale): this(field, field.getLayoutHint()?.toString(), locale)

    init {
        field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            var isUpdating: Boolean = false
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // setText below fires this watcher again, and the flag makes that nested call
                // return at once.
                if (isUpdating) return
                isUpdating = true
                val t = getDoubleValue(s) ?: 0.0
                val beforeValuesLength = s?.length ?: 0
                // A caret at or past the end gets a large sentinel, so the clamp below puts it at
                // the end of the new text.
                val cp = if (field.selectionStart >= beforeValuesLength) 999999 else field.selectionStart
                val value = getStringValue(t)
                field.setText(value)
                // Otherwise the caret shifts by the change in length and is clamped to
                // 0..value.length. For example, a caret at 3 in 5 characters that are reformatted
                // to 7 lands at 5.
                val set = Math.max(Math.min(value.length, cp + value.length - beforeValuesLength), 0)
                field.setSelection(set)
                isUpdating = false
            }
        })

        field.inputType = InputType.TYPE_CLASS_NUMBER
    }

    override var rawValue: String?
        get() = getRawValueFloat()?.toString()
        set(value) = setRawValue(value?.toDoubleOrNull() ?: getDoubleValue(value))
    /**
     * Once value informed, convert to Double and set it formatted on the field
     */
    fun setRawValue(value: Float?) {
        setRawValue(value?.toDouble())
    }

    fun setRawValue(value: Double?) {
        if (value == null) {
            field.setText(null)
            return
        }

        field.setText(getStringValue(value))
    }

    fun getRawValueFloat(): Float? = getDoubleValue(field.text)?.toFloat()

    private val currency: NumberFormat by lazy { NumberFormat.getCurrencyInstance(locale) }

    private fun getStringValue(value: Double): CharSequence {
        return currency.format(value)
                .replace("$", "$ ")
    }

    private fun getDoubleValue(input: CharSequence?): Double? {
        if (input.isNullOrEmpty()) return null
        // All non-digits are dropped, including separators and a minus sign. With two fraction
        // digits, "1.234,56" becomes 123456 × 0.01 = 1234.56.
        val digits = input.replace("[^\\d]+".toRegex(), "")
        if (digits.isEmpty()) return null
        return digits
                .toDouble() * 10.0.pow(-currency.maximumFractionDigits) /**Normalize value to currency's fraction digits*/
    }

}
