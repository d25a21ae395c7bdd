/*
 * Holds the gift-card box widgets that CheckoutPaymentFragment binds in onCreateView. Every field
 * is lateinit, so reading one before that binding throws.
 */
package br.com.mibevel.checkout.presentation.payment

import android.view.View
import android.widget.TextView

import br.com.mibevel.utils.ui.widget.MibevelEditText

internal class GiftCardViews {

    lateinit var layout: View
    lateinit var title: TextView
    lateinit var value: MibevelEditText
    lateinit var price: TextView
    lateinit var priceLayout: View
    lateinit var removeButton: View
    lateinit var removeLayout: View
    lateinit var removeTitle: TextView
}
