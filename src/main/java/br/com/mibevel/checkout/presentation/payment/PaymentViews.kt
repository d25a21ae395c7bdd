/*
 * Holds the payment option list and the next button, plus an adapter that is created on first use
 * and reports option taps back to the fragment.
 */
package br.com.mibevel.checkout.presentation.payment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class PaymentViews(private val fragment: CheckoutPaymentFragment) {

    lateinit var list: RecyclerView
    lateinit var next: View
    val adapter: CheckoutPaymentAdapter by lazy { CheckoutPaymentAdapter(fragment.cardController, fragment) }
}
