/*
 * Formats installment text for display, appending an interest label whenever the rate is positive.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import java.text.DecimalFormat

object InstallmentHelper {

	fun putInstallmentInterestText(context: Context, installment: Installment?, text: String): String {
		var preText = text
		if (installment == null) return text
		val rate = installment.rate
		var formattedRate = rate.toString()
		if (rate > 0) {
			// Whole rates drop the decimal part: 2.0 prints "2", while 2.5 keeps "2.5" from
			// toString. A rate of zero or below leaves the text unchanged.
			if (rate % 1 == 0f) formattedRate = DecimalFormat("#").format(rate)
			preText += " ${context.getString(R.string.label_product_installments_interest, formattedRate)}"
		}
		return preText
	}

	fun getFormattedInstallment(context: Context, installment: Installment): String {

		// The base label combines the count with the value formatted by PriceFormatter, then gets
		// the same interest suffix as putInstallmentInterestText.
		var formatted = context.getString(
			R.string.label_product_installments,
			installment.count,
			PriceFormatter.format(installment.value)
		)


		if (installment.rate > 0) {
			val pattern = if (installment.rate % 1 == 0f) {
				DecimalFormat("#").format(installment.rate)
			} else {
				installment.rate.toString()
			}

			formatted += " ${context.getString(R.string.label_product_installments_interest, pattern)}"
		}

		return formatted
	}

}
