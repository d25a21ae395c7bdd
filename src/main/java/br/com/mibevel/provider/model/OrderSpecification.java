package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product specification row. Value may hold HTML.
 */
public class OrderSpecification {

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Value")
    private String Value;

    /**
     * 0 shows the value as text, 1 adds a button that opens the value as a link.
     */
    @Expose
    @SerializedName("SpecificationType")
    private int SpecificationType;

    @Expose
    @SerializedName("HorizontalScroll")
    private boolean HorizontalScroll;

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }

    public int getSpecificationType() {
        return SpecificationType;
    }

    public boolean isHorizontalScroll() {
        return HorizontalScroll;
    }
}
