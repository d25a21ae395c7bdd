package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * One payment method chosen for the cart, sent inside a PaymentRequest.
 */
class AddPayment {

    @SerializedName("MethodId")
    var methodId: String? = null

    /**
     * The number of installments.
     */
    @SerializedName("Installment")
    var installment: Int = 0

    @SerializedName("Value")
    var value: Float = 0f

    /**
     * The saved card to charge, when there is one.
     */
    @SerializedName("AccountId")
    var accountId: String? = null

    @SerializedName("DeadLines")
    var deadLines: List<Int>? = null
}
