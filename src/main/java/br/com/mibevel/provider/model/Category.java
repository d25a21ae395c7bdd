/*
 * Holds one category node as read from JSON: a name, an icon, a Redirect, and child categories of
 * the same type, so the tree can nest to any depth.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A node of the category tree. It travels between screens as JSON, subcategories included.
 */
public class Category {

    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Icon")
    private String Icon;
    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;
    @Expose
    @SerializedName("SubCategories")
    private List<Category> SubCategories;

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
     * Null when the JSON has no SubCategories key. There is no setter, so children come only from
     * parsing.
     */
    public List<Category> getSubCategories() {
        return SubCategories;
    }
}
