package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A gift card or a special gift card (customer credit) of the cart payment. A card with no
 * redemption code sent with the payment clears the applied cards.
 */
public class GiftCard {

    @Expose
    @SerializedName("RedemptionCode")
    private String RedemptionCode;
    @Expose
    @SerializedName("Caption")
    private String Caption;
    @Expose
    @SerializedName("Balance")
    private float Balance;
    @Expose
    @SerializedName("Value")
    private float Value;
    @Expose
    @SerializedName("InUse")
    private boolean InUse;

    public String getRedemptionCode() {
        return RedemptionCode;
    }

    public void setRedemptionCode(String redemptionCode) {
        RedemptionCode = redemptionCode;
    }

    public String getCaption() {
        return Caption;
    }

    public float getBalance() {
        return Balance;
    }

    public float getValue() {
        return Value;
    }

    public boolean isInUse() {
        return InUse;
    }

    public void setInUse(boolean inUse) {
        InUse = inUse;
    }
}
