/*
 * Menu entry read from JSON with a name, icon, redirect target and two ordering numbers, TabOrder
 * and Order; sorting uses Order alone through compareTo.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomMenuItem implements Comparable<CustomMenuItem> {

    @Expose
    @SerializedName("TabOrder")
    private Integer TabOrder;
    @Expose
    @SerializedName("Order")
    private Integer Order;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Icon")
    private String Icon;
    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    public Integer getTabOrder() {
        return TabOrder;
    }

    public void setTabOrder(Integer tabOrder) {
        TabOrder = tabOrder;
    }

    public CustomMenuItem() {}

    /**
     * Builds an item in code with no icon and no TabOrder; the int order is boxed into Order.
     */
    public CustomMenuItem(int order, String name, Redirect redirect) {

        this.Order = order;
        this.Name = name;
        this.Redirect = redirect;
    }

    public Integer getOrder() {
        return Order;
    }

    public void setOrder(Integer order) {
        Order = order;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect redirect) {
        Redirect = redirect;
    }



    /**
     * Sorts by ascending Order. Integer.compare unboxes both values, so Order must be set on this
     * item and on the argument. TabOrder plays no part.
     */
    @Override
    public int compareTo(@NonNull CustomMenuItem customMenuItem) {
        return Integer.compare(Order, customMenuItem.getOrder());
    }
}
