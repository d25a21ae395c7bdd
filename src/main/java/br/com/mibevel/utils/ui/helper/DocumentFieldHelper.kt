/*
 * Checks a CNPJ by stripping its mask and recomputing both check digits from weighted digit sums
 * modulo 11.
 */
package br.com.mibevel.utils.ui.helper

object DocumentFieldHelper {

    fun unmask(document: CharSequence): String {
        return Mask.unmask(document.toString())
    }

    fun isCNPJ(document: CharSequence): Boolean {
        val document = unmask(document)
        val cnpj = document.toCharArray()
        if (cnpj.size != 14) return false

        var soma1 = 0
        var soma2 = 0
        // Weights for both check digits; the first digit uses the table shifted by one
        val pesos = intArrayOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2, 0)

        // Over the first 13 characters, the first sum uses weights 5 to 2 then 9 to 2 and gives
        // the 13th weight 0, while the second sum shifts one place and includes the first check
        // digit.
        for (i in 0 until cnpj.size - 1) {
            val digitChar = Character.getNumericValue(cnpj[i])
            soma1 += pesos[i + 1] * digitChar
            soma2 += pesos[i] * digitChar
        }

        if (soma1 == 0) return false

        val primeiroDV = soma1 % 11
        val segundoDV = soma2 % 11
        // A remainder of 0 or 1 gives 0; e.g. remainder 7 gives 4.
        val primeiroDVAvaliado = if (primeiroDV < 2) 0 else 11 - primeiroDV
        val segundoDVAvaliado = if (segundoDV < 2) 0 else 11 - segundoDV

        return Character.getNumericValue(cnpj[12]) == primeiroDVAvaliado && Character.getNumericValue(cnpj[13]) == segundoDVAvaliado
    }
}
