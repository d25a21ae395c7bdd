package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One variation axis of a product (for example "Cor"). Name is the key into Sku.variations.
 */
public class OrderVariation implements Comparable<OrderVariation> {

    @Expose
    @SerializedName("Name")
    private String Name;

    /**
     * 0 default, 1 size, 2 color.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    /**
     * Position of the axis; callers sort the product's list by it before building pickers.
     */
    @Expose
    @SerializedName("Order")
    private int Order;

    public String getName() {
        return Name;
    }

    public int getType() {
        return Type;
    }

    @Override
    public int compareTo(OrderVariation other) {
        return Integer.compare(Order, other.Order);
    }
}
