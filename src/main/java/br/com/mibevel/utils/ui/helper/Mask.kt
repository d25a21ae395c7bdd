/*
 * Formats text into a template where each '#' takes the next character of the unmasked input and
 * other characters are copied as they are. apply formats a string once, while the create variants
 * return TextWatchers that reformat a field on each change. Each pass first runs unmask, so
 * already-formatted text can be formatted again without doubling separators. Each watcher sets an
 * isUpdating flag around its own text write, so that write does not start another formatting pass.
 */
package br.com.mibevel.utils.ui.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

object Mask {

    interface Callback {
        fun onTextReachMaxSize()
    }

    @JvmStatic
    fun apply(mask: String, value: String): String {
        val txt = unmask(value)

        if(mask.isEmpty()) {
            return txt
        }

        var text = ""
        var index = 0

        for (char in mask.toCharArray()) {
            if(char != '#') {
                text += char
            } else {
                // Stops at the first '#' with no input left, so later literals are dropped: mask
                // "##/##" with "123" yields "12/3".
                if(index>=txt.length) break
                text += txt[index++]
            }
        }

        return text
    }

    @JvmStatic
    fun unmask(s: String) = s.replace("([\\./\\-)( ])".toRegex(), "")

    @JvmStatic
    @JvmOverloads
    fun create(mask: String, ediTxt: EditText, callback: Callback? = null): TextWatcher {
        // An empty mask yields a watcher that does nothing, leaving the field unformatted.
        if(mask.isEmpty()) {
            return object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        }

        return object : TextWatcher {
            private var isUpdating = false

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isUpdating) return

                var cp = ediTxt.selectionStart
                val value = unmask(s.toString())
                var text = ""
                var index = 0

                for (char in mask.toCharArray()) {
                    if(char != '#') {
                        // While typing (count > 0), if the cursor sits at or just after the spot
                        // where a literal is being added, it moves past that literal so it stays
                        // after the typed character.
                        if ((text.length == cp || text.length + 1 == cp) && count > 0) {
                            cp++
                        }
                        text += char
                    }
                    else {
                        if(index>=value.length) break
                        text += value[index++]
                        // While deleting (count < 1), the loop ends after the last input
                        // character, so a trailing literal is not added back and a backspace over
                        // it takes effect.
                        if (count < 1 && index == value.length) {
                            break
                        }
                    }
                }

                // Clamps the cursor so setSelection never goes past the end of the new text.
                val sel = if (cp > text.length) text.length else cp
                // The flag makes the nested onTextChanged call caused by setText return at once.
                isUpdating = true
                ediTxt.setText(text)
                ediTxt.setSelection(sel)
                isUpdating = false

                // The callback fires only on an insertion that makes the text as long as the mask.
                if (count > 0 && text.length == mask.length) {
                    callback?.onTextReachMaxSize()
                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        }
    }

    @JvmOverloads
    fun insert(editText: EditText?, mask: String, callback: Callback? = null) {
        if(editText == null) return

        editText.addTextChangedListener(create(mask, editText, callback))
    }

    /**
     * Display variant for a TextView: same formatting, with no cursor handling and no callback.
     */
    @JvmStatic
    fun create(mask: String, ediTxt: TextView): TextWatcher {
        return object : TextWatcher {
            internal var isUpdating = false

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isUpdating) return

                val value = unmask(s.toString())
                var text = ""
                var index = 0

                for (char in mask.toCharArray()) {
                    if(char != '#') {
                        text += char
                    } else {
                        if(index>=value.length) break
                        text += value[index++]
                        if (count < 1 && index == value.length) {
                            break
                        }
                    }
                }

                isUpdating = true
                ediTxt.text = text
                isUpdating = false
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        }
    }
}
