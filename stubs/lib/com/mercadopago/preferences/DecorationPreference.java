// Stand-in for the MercadoPago legacy SDK DecorationPreference (not served): holds the base color.
package com.mercadopago.preferences;

public class DecorationPreference {
    private final int baseColor;

    private DecorationPreference(int baseColor) {
        this.baseColor = baseColor;
    }

    public static class Builder {
        private int baseColor;

        public Builder setBaseColor(int color) {
            baseColor = color;
            return this;
        }

        public DecorationPreference build() {
            return new DecorationPreference(baseColor);
        }
    }
}
