package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.CreditCard

/**
 * A card the user can pay with. index is its place in its source list (the cart's cards when
 * fromCart, else the saved cards); mask is the number mask of the method for its brand.
 */
class PaymentCardOptionViewModel(
        var index: Int,
        var card: CreditCard,
        var mask: String?,
        var fromCart: Boolean)
