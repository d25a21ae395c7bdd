package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One seller offer of a SKU. Callers read and write the fields directly.
 */
public class Seller {

    @Expose
    @SerializedName("Id")
    public String Id;

    @Expose
    @SerializedName("Name")
    public String Name;

    /**
     * Above zero means the offer is in stock.
     */
    @Expose
    @SerializedName("Quantity")
    public int Quantity;

    @Expose
    @SerializedName("Price")
    public float Price;

    @Expose
    @SerializedName("ListPrice")
    public float ListPrice;

    @Expose
    @SerializedName("SpecialPrice")
    public SpecialPrice SpecialPrice;

    @Expose
    @SerializedName("BestInstallment")
    public Installment BestInstallment;

    public Seller() {
    }
}
