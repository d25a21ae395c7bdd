/*
 * String extensions that validate a CPF by recomputing its two check digits, plus one-line
 * wrappers that hand unmasking to Mask.unmask and accent removal to Apache Commons
 * StringUtils.stripAccents.
 */
package br.com.mibevel.utils.ui.extensions

import android.util.Log
import br.com.mibevel.utils.ui.helper.Mask
import org.apache.commons.lang3.StringUtils
import java.util.InputMismatchException

fun String.isValidCPF(): Boolean {
    // Only the characters - + . ^ : and comma are removed, so dotted and dashed input is accepted,
    // but spaces or slashes stay and fail the length test.
    val cpf = this.replace("[-+.^:,]".toRegex(), "")
    Log.i("CPF", "length=${cpf.length}")
    // Every string of eleven identical digits satisfies the check-digit arithmetic, so these are
    // rejected explicitly, along with any length other than eleven.
    return if (cpf == "00000000000" || cpf == "11111111111" || cpf == "22222222222"
        || cpf == "33333333333" || cpf == "44444444444" || cpf == "55555555555" || cpf == "66666666666"
        || cpf == "77777777777" || cpf == "88888888888" || cpf == "99999999999" || cpf.length != 11
    )
        false
    else {
        try {
            var sm: Int
            var i: Int
            var r: Int
            val dg10: Char
            val dg11: Char
            // First check digit: weights 10..2 over the first nine digits
            sm = 0
            i = 0
            r = 10
            while (i < 9) {
                val n = cpf[i] - '0'
                sm += n * r
                r--
                i++
            }
            // A remainder of 0 or 1 gives r of 11 or 10, which both map to '0'; otherwise r is the
            // digit itself, e.g. remainder 3 gives r = 8, and adding 48 turns it into the
            // character '8'.
            r = 11 - sm % 11
            dg10 = if (r == 10 || r == 11) '0' else (r + 48).toChar()
            // Second check digit: weights 11..2 over the first ten digits
            i = 0
            r = 11
            var sm2 = 0
            while (i < 10) {
                val n2 = cpf[i] - '0'
                sm2 += n2 * r
                r--
                i++
            }
            r = 11 - sm2 % 11
            dg11 = if (r == 10 || r == 11) '0' else (r + 48).toChar()
            return dg10 == cpf[9] && dg11 == cpf[10]
        } catch (e: InputMismatchException) {
            return false
        }
    }
}

fun String.unmask(): String {
    return Mask.unmask(this)
}

fun String.stripAccents() : String {
    return StringUtils.stripAccents(this)
}
