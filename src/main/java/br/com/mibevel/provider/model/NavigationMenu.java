/*
 * Holds one navigation menu entry read from JSON with an active flag, type, name and order;
 * entries sort by Order.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NavigationMenu implements Comparable<NavigationMenu> {

    @Expose
    @SerializedName("Active")
    private Boolean Active;
    @Expose
    @SerializedName("Type")
    private String Type;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Order")
    private Integer Order;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getOrder() {
        return Order;
    }

    public void setOrder(Integer order) {
        Order = order;
    }

    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean active) {
        Active = active;
    }

    /**
     * Shows all four fields, printing null for any field not set.
     */
    @Override
    public String toString() {
        return "NavigationMenu{" +
                "Active=" + Active +
                ", Type='" + Type + '\'' +
                ", Name='" + Name + '\'' +
                ", Order=" + Order +
                '}';
    }

    /**
     * Ascending by Order. Order.compareTo dereferences this item's Order and unboxes the
     * argument's, so both must be non-null. Active plays no part, so inactive entries stay in the
     * sorted list.
     */
    @Override
    public int compareTo(@NonNull NavigationMenu navigationMenu) {
        return Order.compareTo(navigationMenu.getOrder());
    }
}
