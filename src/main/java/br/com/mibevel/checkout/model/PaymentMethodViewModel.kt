/*
 * Pairs a payment method with optional card-entry settings built from a payment setup. The nested
 * config turns validator flags into booleans, masks into '#' patterns and regexes into simple
 * checks on the card number and security code.
 */
package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.DTOCartPaymentSetupSystem
import br.com.mibevel.provider.model.PaymentMethod

class PaymentMethodViewModel(
        var method: PaymentMethod,
        var card: CardConfig? = null) {

    /**
     * Built from a setup with no validator, every entry toggle is false, both masks are empty and
     * both regexes null, while codeIcon defaults to true when no code view config exists.
     */
    class CardConfig(
            var nameEnabled: Boolean,
            var validateEnabled: Boolean,
            var codeEnabled: Boolean,
            var documentEnabled: Boolean,
            var numberMask: String,
            var codeMask: String,
            var numberRegex: String?,
            var codeRegex: String?,
            var codeTitle: String?,
            var codeIcon: Boolean,
            var cardScanner: Boolean
    ) {

        // Masks have every digit replaced by '#'
        constructor(setup: DTOCartPaymentSetupSystem) : this(setup.validator?.requiresHolderName ?: false,
                setup.validator?.requiresExpirationDate ?: false,
                setup.validator?.requiresCode ?: false,
                setup.requiresDocument,
                setup.validator?.numberMask?.replace("[\\d]".toRegex(), "#") ?: "",
                setup.validator?.codeMask?.replace("[\\d]".toRegex(), "#") ?: "",
                setup.validator?.numberRegex,
                setup.validator?.codeRegex,
                setup.codeViewConfig?.label,
                setup.codeViewConfig?.hasIcon ?: true,
                setup.cardReader
        )

        /**
         * A null or empty regex accepts any input; otherwise a match anywhere counts, since find
         * is not anchored, so regex "4" accepts "1234".
         */
        fun isCardNumberValid(number: String): Boolean {
            numberRegex?.let {
                if (it.isEmpty()) return true else return Regex(it).find(number) != null
            }
            return true
        }

        /**
         * Follows the same rule as the number check. A new Regex is compiled on each call.
         */
        fun isCardCodeValid(code: String): Boolean {
            codeRegex?.let {
                if (it.isEmpty()) return true else return Regex(it).find(code) != null
            }

            return true
        }
    }
}
