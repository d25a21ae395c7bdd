package br.com.mibevel.checkout.model

/**
 * A card brand offered by a payment option; brand is the CreditCard.Brand code.
 */
class PaymentCardBrandViewModel(
        var icon: String,
        var name: String?,
        var brand: Int)
