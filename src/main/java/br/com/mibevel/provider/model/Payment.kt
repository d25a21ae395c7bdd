/*
 * Gson model of an order's payment options: methods keyed by string and grouped per type, selected
 * methods, saved credit and gift cards, and a free flag; PaymentType holds the integer codes for
 * each kind.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Payment
{
    object PaymentType
    {
        // Renders a code as plain decimal text, so fromString(toString(x)) returns x for every
        // Int.
        fun toString (type: Int): String = type.toString ()

        // Parses decimal text back to a code; non-numeric or blank text throws
        // NumberFormatException rather than yielding a default.
        fun fromString (text: String): Int = text.toInt ()

        const val TwoCreditCard = -1
        const val GiftCardProvider = -2
        const val FreePayment = -3
        const val TwoDebitCard = -4

        const val GiftCard = 1
        const val CreditCard = 2
        const val BankInvoice = 4
        const val DebitCard = 5
        const val BrazilianLottery = 7
        const val MercadoPago = 6
        const val PayPalTransparent = 17
        const val HomePayment = 10
        const val BankDeposit = 11
        const val Promissoria = 12
        const val CustomerCredit = 13
        const val TendaCard = 15
        const val TorraCard = 20
        const val CasaVideo = 22
        const val CoBranded = 23
        const val AmeDigital = 24
        const val GenericCard = 16
        const val Pix = 21
    }

    @Expose
    @SerializedName ("AvailablePaymentMethods")
    var availablePaymentMethods: Map<String, List<PaymentMethod>>? = null

    @Expose
    @SerializedName ("AvailablePaymentMethodList")
    var availablePaymentMethodsList: Array<PaymentMethodList>? = null

    @Expose
    @SerializedName ("SelectedPaymentMethods")
    var selectedPaymentMethods: List<PaymentMethod>? = null

    @Expose
    @SerializedName ("CreditCards")
    var creditCards: List<CreditCard>? = null

    @Expose
    @SerializedName ("GiftCards")
    var giftCards: List<GiftCard>? = null

    @Expose
    @SerializedName ("SpecialGiftCards")
    // Declared val, so only Gson's reflective deserialization fills it; application code can read
    // the list but not replace it.
    val specialGiftCards: List<GiftCard>? = null

    @Expose
    var isFree: Boolean = false
}
