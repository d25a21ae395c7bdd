// Stand-in for the MercadoPago legacy checkout SDK (not served): startForPayment starts nothing, no payment service here.
package com.mercadopago.core;

import android.app.Activity;

import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;

public class MercadoPagoCheckout {

    public static final int CHECKOUT_REQUEST_CODE = 7301;
    public static final int PAYMENT_DATA_RESULT_CODE = 7302;
    public static final int PAYMENT_RESULT_CODE = 7303;

    public static class Builder {
        private Activity activity;
        private String publicKey;
        private CheckoutPreference checkoutPreference;
        private DecorationPreference decorationPreference;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setCheckoutPreference(CheckoutPreference checkoutPreference) {
            this.checkoutPreference = checkoutPreference;
            return this;
        }

        public Builder setDecorationPreference(DecorationPreference decorationPreference) {
            this.decorationPreference = decorationPreference;
            return this;
        }

        /**
         * This stub's body is empty, so no checkout screen opens and no result ever returns,
         * whereas the SDK launches its checkout activity for a result.
         */
        public void startForPayment() {
        }
    }
}
