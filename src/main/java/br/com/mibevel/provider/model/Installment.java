/*
 * Describes one installment option read from JSON: the count, the value of each installment, the
 * total, a rate, two label texts and a list of deadlines. The four-argument constructor builds an
 * option in code and leaves the labels and deadlines null. The labels and deadlines have getters
 * only.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Installment implements Serializable {

    @Expose
    @SerializedName("Count")
    private int Count;
    @Expose
    @SerializedName("Value")
    private float Value;
    @Expose
    @SerializedName("Total")
    private float Total;
    @Expose
    @SerializedName("Rate")
    private float rate;

    @Expose
    @SerializedName("InstallmentLabelPurchaseCondition")
    private String installmentLabelPurchaseCondition;

    @Expose
    @SerializedName("InstallmentLabelAddProductModal")
    private String installmentLabelAddProductModal;

    @SerializedName("DeadLines")
    private List<Integer> deadLines;

    public Installment(int count, float value, float total, float rate) {
        Count = count;
        Value = value;
        Total = total;
        this.rate = rate;
    }

    public Installment() {
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public float getValue() {
        return Value;
    }

    public void setValue(float value) {
        Value = value;
    }

    public float getTotal() {
        return Total;
    }

    public void setTotal(float total) {
        Total = total;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getInstallmentLabelAddProductModal() {
        return installmentLabelAddProductModal;
    }

    public String getInstallmentLabelPurchaseCondition() {
        return installmentLabelPurchaseCondition;
    }

    public List<Integer> getDeadLines() {
        return deadLines;
    }
}
