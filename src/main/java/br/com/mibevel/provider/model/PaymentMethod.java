/*
 * One payment option from the cart, read from JSON or built by hand. Id, Name, Type and Brand have
 * setters as well as getters, so a method can be built or adjusted without a reply.
 * SelectedInstallment is the only other writable value: it holds the chosen entry, and nothing
 * here checks it against AvailableInstallments.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One way to pay offered by the cart. Type is a Payment.PaymentType code; Brand is a
 * CreditCard.Brand code for card methods.
 */
public class PaymentMethod {

    @Expose
    @SerializedName("Id")
    private int Id;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Brand")
    private int Brand;

    /**
     * Pattern a card number must match for this method.
     */
    @Expose
    @SerializedName("Regex")
    private String Regex;

    /**
     * SetupSystem and AvailableInstallments are null when the reply omits their keys.
     */
    @Expose
    @SerializedName("SetupSystem")
    private DTOCartPaymentSetupSystem SetupSystem;

    @Expose
    @SerializedName("AvailableInstallments")
    private List<Installment> AvailableInstallments;

    /**
     * Balance the client can spend with this method (customer credit).
     */
    @Expose
    @SerializedName("AvailableCredit")
    private float AvailableCredit;

    @Expose
    @SerializedName("SelectedInstallment")
    private Installment SelectedInstallment;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getBrand() {
        return Brand;
    }

    public void setBrand(int brand) {
        Brand = brand;
    }

    /**
     * Returned as stored text; nothing here compiles or tests the pattern, so a malformed one
     * fails only where a caller uses it.
     */
    public String getRegex() {
        return Regex;
    }

    public DTOCartPaymentSetupSystem getSetupSystem() {
        return SetupSystem;
    }

    public List<Installment> getAvailableInstallments() {
        return AvailableInstallments;
    }

    /**
     * A float read from the reply, so amounts are approximate, and it is 0 when the key is
     * missing.
     */
    public float getAvailableCredit() {
        return AvailableCredit;
    }

    public Installment getSelectedInstallment() {
        return SelectedInstallment;
    }

    /**
     * Stores the reference passed in, so later changes to that Installment object also appear
     * through getSelectedInstallment.
     */
    public void setSelectedInstallment(Installment selectedInstallment) {
        SelectedInstallment = selectedInstallment;
    }
}
