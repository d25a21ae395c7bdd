/*
 * Pairs a coupon code with the id of the cart it belongs to, under the JSON keys Code and CartId.
 * Both stay null until they are set or parsed.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Coupon applied to a cart. Serializable because Cart holds it.
 */
public class Coupon implements Serializable {

    @Expose
    @SerializedName("Code")
    private String Code;
    @Expose
    @SerializedName("CartId")
    private String CartId;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }
}
