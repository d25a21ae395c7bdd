package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An offer attached to a cart item, such as an extended warranty. The same class is the body of
 * the add and remove offering requests.
 */
public class Offering {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("OfferingId")
    private String OfferingId;

    /**
     * Position of the cart item the offering belongs to.
     */
    @Expose
    @SerializedName("Position")
    private int Position;

    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Selected")
    private boolean Selected;

    @Expose
    @SerializedName("Price")
    private float Price;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getOfferingId() {
        return OfferingId;
    }

    public void setOfferingId(String offeringId) {
        OfferingId = offeringId;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getType() {
        return Type;
    }

    public String getName() {
        return Name;
    }

    public boolean isSelected() {
        return Selected;
    }

    public float getPrice() {
        return Price;
    }
}
