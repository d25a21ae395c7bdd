/*
 * Calls onTextEmpty or onTextPresent after each text change, depending on whether the text is
 * empty.
 */
package br.com.mibevel.utils.ui.text

import android.text.Editable
import android.text.TextWatcher

class TextEmptyWatcher(val onTextEmpty: () -> Unit, val onTextPresent: () -> Unit) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // A null editable turns into the string "null" of length four, so it calls onTextPresent;
        // every length falls in exactly one branch.
        when (editable.toString().length) {
            0 -> {
                onTextEmpty()
            }
            in 1..Int.MAX_VALUE -> {
                onTextPresent()
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
