/*
 * Holds the settings of a horizontal product list read from JSON: an id, a title, a Redirect, and
 * an optional expiration window given by the StartDate and EndDate strings, shown or hidden by
 * ShowExpirationDate. The dates are kept as raw text and nothing here parses them.
 * HomeElement.getHorizontalProductList produces this object from an element's payload.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HorizontalProductList {
    @Expose
    @SerializedName("Id")
    private Integer Id;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    /**
     * Primitive, so a missing JSON key gives false.
     */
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

    public void setId(Integer id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect redirect) {
        Redirect = redirect;
    }

    public boolean getShowExpirationDate() {
        return ShowExpirationDate;
    }

    public void setShowExpirationDate(boolean showExpirationDate) {
        ShowExpirationDate = showExpirationDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }
}
