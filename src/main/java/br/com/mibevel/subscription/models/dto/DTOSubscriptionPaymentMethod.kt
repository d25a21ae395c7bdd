/*
 * Holds one payment method record that Gson fills from JSON, mapping its PascalCase keys onto
 * nullable Kotlin properties, with the account details in a nested class.
 */
package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

data class DTOSubscriptionPaymentMethod(
        @SerializedName("PaymentSystem")
        var system: String? = null,
        @SerializedName("PaymentSystemName")
        var systemName: String? = null,
        @SerializedName("PaymentSystemGroup")
        var systemGroup: String? = null,
        @SerializedName("PaymentAccount")
        var account: DTOPaymentAccount? = null  ) {

    /**
     * Each field defaults to null, so a payload without these keys leaves them unset instead of
     * failing.
     */
    data class DTOPaymentAccount(
            @SerializedName("AccountId")
            var accountId: String? = null,
            @SerializedName("CardNumber")
            var cardNumber: String? = null,
            @SerializedName("Bin")
            var bin: String? = null
    )

}
