/*
 * Subclass of the platform SpannableStringBuilder that adds append overloads, which span exactly
 * the text just appended. The get and length overrides only delegate to the superclass.
 */
package br.com.mibevel.utils.ui.extensions

import android.os.Build

class SpannableStringBuilder @JvmOverloads constructor(text: CharSequence = "") : android.text.SpannableStringBuilder(text) {

    override fun get(index: Int) = super.get(index)

    override val length: Int get() = super.length

    /**
     * On API 21 and above, this uses the platform append(text, what, flags). Older versions append
     * the text and then span from the previous length to the new end, with flags 0.
     */
    fun append(text: CharSequence, param: Any): android.text.SpannableStringBuilder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            append(text, param, 0)
        } else {
            val start = length
            append(text)
            setSpan(param, start, length, 0)
        }
        return this
    }

    /**
     * Applies every span in params to the same range. For example, appending "ab" after 3
     * characters spans 3 to 5.
     */
    fun append(text: CharSequence, vararg params: Any): android.text.SpannableStringBuilder {
        val start = length
        append(text)
        params.forEach {
            setSpan(it, start, length, 0)
        }
        return this
    }
}
