package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A scheduled delivery slot of a freight. The dates are date-time strings. Serializable because
 * the cart holds freights.
 */
public class DeliveryWindow implements Serializable {

    @Expose
    @SerializedName("Id")
    private int Id;
    @Expose
    @SerializedName("StartDate")
    private String StartDate;
    @Expose
    @SerializedName("EndDate")
    private String EndDate;
    @Expose
    @SerializedName("Price")
    private float Price;

    public int getId() {
        return Id;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public float getPrice() {
        return Price;
    }
}
