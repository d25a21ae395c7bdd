package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A group of gift items the client may pick from, up to AvailableQuantity of them; a picked item
 * has isSelected set. Serializable because Cart holds it.
 */
public class Gift implements Serializable {

    @Expose
    @SerializedName("Id")
    private String Id;
    @Expose
    @SerializedName("AvailableQuantity")
    private int AvailableQuantity;
    @Expose
    @SerializedName("AvailableItems")
    private List<CartItem> AvailableItems;

    public String getId() {
        return Id;
    }

    public int getAvailableQuantity() {
        return AvailableQuantity;
    }

    public List<CartItem> getAvailableItems() {
        return AvailableItems;
    }
}
