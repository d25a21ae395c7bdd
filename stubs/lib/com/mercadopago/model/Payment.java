// Stand-in for the MercadoPago legacy SDK Payment model (not served): the status read from the result JSON.
package com.mercadopago.model;

public class Payment {
    private String status;

    public String getStatus() {
        return status;
    }
}
