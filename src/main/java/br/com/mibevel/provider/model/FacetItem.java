/*
 * One selectable entry of a Facet, carrying a name, link, count and type from JSON plus a local
 * checked flag.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacetItem implements Serializable
{
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Link")
    private String Link;
    @Expose
    @SerializedName("Quantity")
    private int Quantity;
    @Expose
    @SerializedName("Type")
    private int Type;

    private boolean checked;

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public int getType()
    {
        return Type;
    }

    public void setType(int type)
    {
        Type = type;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
