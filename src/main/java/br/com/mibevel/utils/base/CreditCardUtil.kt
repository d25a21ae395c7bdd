/*
 * Maps a numeric brand id to a fixed lowercase name. Some ids share a name, and any unlisted id
 * gives an empty string.
 */
package br.com.mibevel.utils.base

object CreditCardUtil {

    fun getCreditCardName(brandId: Int): String {
        return when (brandId) {
            2 -> "mastercard"
            3, 4 -> "visa"
            5 -> "amex"
            6 -> "diners"
            7 -> "elo"
            8, 9 -> "hipercard"
            18 -> "maquina"
            19 -> "vale_alimentação"
            20 -> "dinheiro"
            else -> ""
        }
    }
}
