package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The salesperson credited with a cart, found by code. Serializable because Cart holds it.
 */
public class Employee implements Serializable {

    @Expose
    @SerializedName("Code")
    private String Code;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("CartId")
    private String CartId;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }
}
