/*
 * Holds one selectable payment option for a checkout list, with an optional single method or a
 * list of method view models and a transient icon.
 */
package br.com.mibevel.checkout.model

import android.graphics.drawable.Drawable

import br.com.mibevel.provider.model.PaymentMethod

class PaymentOptionViewModel(
        var type: Int,
        var name: String,
        var description: String? = null,
        var isSelected: Boolean = false,
        var requireCard: Int = 0,
        var isEnabled : Boolean = true,
        var method: PaymentMethod? = null,
        var methods: List<PaymentMethodViewModel> = emptyList(),
        @Transient var icon: Drawable? = null) {
}
