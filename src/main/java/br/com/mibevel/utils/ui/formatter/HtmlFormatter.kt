/*
 * Rewrites plain text into HTML markup and parses HTML into a Spanned, using the flagged fromHtml
 * overload only on API 24 and up, where the flag defaults to legacy mode.
 */
package br.com.mibevel.utils.ui.formatter

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns

object HtmlFormatter {

    private val DEFAULT = if (Build.VERSION.SDK_INT >= 24) {
        Html.FROM_HTML_MODE_LEGACY
    } else {
        0
    }

    @JvmOverloads
    fun format(text: String, flag: Int = DEFAULT): Spanned {
        return if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(text, flag)
        } else {
            Html.fromHtml(text)
        }
    }

    @JvmStatic
    fun nl2br(input: String): String {
        return input.replace("\n", "<br/>")
    }

    fun email2link(input: String): String {
        return Patterns.EMAIL_ADDRESS.toRegex().replace(input) {
            "<a href=\"mailto:${it.value}\">${it.value}</a>"
        }
    }

    fun telephone2link(input: String): String {
        // Needs at least eight characters, e.g. "(11) 5555-1234"; the href keeps only digits and
        // plus signs, giving tel:1155551234.
        return Regex("[\\d+(][\\d\\- ()]{6,}[\\d]")
            .replace(input) {
                "<a href=\"tel:${it.value.replace("[^\\d+]".toRegex(), "")}\">${it.value}</a>"
            }
    }
}
