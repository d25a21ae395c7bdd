/*
 * A menu section as read from JSON: Gson fills each field by its PascalCase key, and the getters
 * return the values unchanged. Nothing here sets a field, so Type reads as 0 when its key is
 * missing.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled group of menu entries. It travels between screens as JSON.
 */
public class CustomMenuSection {

    @Expose
    @SerializedName("Title")
    private String Title;
    @Expose
    @SerializedName("Type")
    private int Type;
    @Expose
    @SerializedName("Icon")
    private String Icon;
    @Expose
    @SerializedName("Items")
    private List<CustomMenuItem> Items;

    /**
     * Unlike the other fields, this one is lowercase in Java, but SerializedName still binds it to
     * the JSON key "Redirect".
     */
    @SerializedName("Redirect")
    @Expose
    private Redirect redirect;

    public String getTitle() {
        return Title;
    }

    public int getType() {
        return Type;
    }

    public String getIcon() {
        return Icon;
    }

    public List<CustomMenuItem> getItems() {
        return Items;
    }

    public Redirect getRedirect() {
        return redirect;
    }
}
