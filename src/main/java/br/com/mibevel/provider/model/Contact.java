package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store contact channel. Type 0 is listed apart from the others; the rest pick how Value is
 * opened (phone, email, chat...).
 */
public class Contact {

    @Expose
    @SerializedName("Type")
    private int Type;
    @Expose
    @SerializedName("Title")
    private String Title;
    @Expose
    @SerializedName("Value")
    private String Value;
    @Expose
    @SerializedName("Description")
    private String Description;

    public int getType() {
        return Type;
    }

    public String getTitle() {
        return Title;
    }

    public String getValue() {
        return Value;
    }

    public String getDescription() {
        return Description;
    }
}
