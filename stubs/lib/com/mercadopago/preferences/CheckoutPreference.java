// Stand-in for the MercadoPago legacy SDK CheckoutPreference (not served): holds the preference id.
package com.mercadopago.preferences;

public class CheckoutPreference {
    private final String id;

    public CheckoutPreference(String checkoutPreferenceId) {
        this.id = checkoutPreferenceId;
    }
}
