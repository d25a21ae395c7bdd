package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Vertical product block of the home, parsed from a HomeElement's Element by
 * getVerticalProductList. Same keys as HorizontalProductList, plus Type.
 */
public class VerticalProductList {

    @Expose
    @SerializedName("Id")
    private Integer Id;

    @Expose
    @SerializedName("Title")
    private String Title;

    /**
     * 0 shows a two-column grid, anything else a one-column list.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    @Expose
    @SerializedName("ShowExpirationDate")
    private boolean ShowExpirationDate;

    @Expose
    @SerializedName("StartDate")
    private String StartDate;

    @Expose
    @SerializedName("EndDate")
    private String EndDate;

    public Integer getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public int getType() {
        return Type;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public boolean getShowExpirationDate() {
        return ShowExpirationDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }
}
