/*
 * Gson model of a shopping cart read from JSON: items, messages, gifts, payment, client, shipping,
 * coupon, several totals held as float, and a list of CustomData blocks. The accessors store and
 * return references without copying or validation. The only logic is getCustomData(String), which
 * scans the customData list for the first entry whose FieldId matches. Cart and its nested
 * CustomData also implement Serializable for Java serialization, separate from the Gson mapping.
 */
package br.com.mibevel.provider.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Cart implements Serializable {

    @SerializedName("Id")
    @Expose
    private String Id;
    /**
     * Cart initializes none of its list fields, so Items and the other lists are null whenever
     * their JSON key is missing.
     */
    @SerializedName("Items")
    @Expose
    private List<CartItem> Items;
    @SerializedName("Messages")
    @Expose
    private List<MibevelError> Messages;
    @SerializedName("Gifts")
    @Expose
    private List<Gift> Gifts;
    @SerializedName("Payment")
    @Expose
    private Payment Payment;
    @SerializedName("Client")
    @Expose
    private ClientData Client;
    @SerializedName("Shipping")
    @Expose
    private Shipping Shipping;
    /**
     * The Java name is lowercase but the JSON key is InterestValue; like the other float amounts,
     * it stays 0 when the key is absent.
     */
    @SerializedName("InterestValue")
    @Expose
    private float interestValue;
    @SerializedName("TotalOfProducts")
    @Expose
    private float TotalOfProducts;
    @SerializedName("Total")
    @Expose
    private float Total;
    @SerializedName("CanEditData")
    @Expose
    private boolean CanEditData;
    @SerializedName("Logged")
    @Expose
    private boolean Logged;
    @SerializedName("Coupon")
    @Expose
    private Coupon Coupon;

    @SerializedName("RatesAndBenefits")
    private List<RatesAndBenefits> ratesAndBenefits;

    @SerializedName("BestInstallment")
    @Expose
    private Installment BestInstallment;
    @SerializedName("Discount")
    @Expose
    private float Discount;

    @SerializedName("TotalShipping")
    @Expose
    private float TotalShipping;
    @SerializedName("Tax")
    @Expose
    private float Tax;

    /**
     * Bound to the plural JSON key OpenTexts, although the field and its accessors are named
     * OpenText.
     */
    @SerializedName("OpenTexts")
    @Expose
    private List<OpenText> OpenText;

    @SerializedName("Employee")
    @Expose
    private Employee Employee;

    /**
     * Per-field custom data blocks; getCustomData(String) searches this list and getCustomData()
     * returns it as is, possibly null.
     */
    @SerializedName("CustomData")
    @Expose
    private List<CustomData> customData;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public List<CartItem> getItems() {
        return Items;
    }

    public void setItems(List<CartItem> items) {
        Items = items;
    }

    public List<MibevelError> getMessages() {
        return Messages;
    }

    public void setMessages(List<MibevelError> messages) {
        Messages = messages;
    }

    public List<Gift> getGifts() {
        return Gifts;
    }

    public void setGifts(List<Gift> gifts) {
        Gifts = gifts;
    }

    public Payment getPayment() {
        return Payment;
    }

    public void setPayment(Payment payment) {
        this.Payment = payment;
    }

    public ClientData getClient() {
        return Client;
    }

    public void setClient(ClientData client) {
        this.Client = client;
    }

    public Shipping getShipping() {
        return Shipping;
    }

    public void setShipping(Shipping shipping) {
        this.Shipping = shipping;
    }

    public float getInterestValue() {
        return interestValue;
    }

    public void setInterestValue(float interestValue) {
        this.interestValue = interestValue;
    }

    public float getTotalOfProducts() {
        return TotalOfProducts;
    }

    public void setTotalOfProducts(float totalOfProducts) {
        this.TotalOfProducts = totalOfProducts;
    }

    public float getTotal() {
        return Total;
    }

    public void setTotal(float total) {
        this.Total = total;
    }

    public boolean isCanEditData() {
        return CanEditData;
    }

    public void setCanEditData(boolean canEditData) {
        this.CanEditData = canEditData;
    }

    public boolean isLogged() {
        return Logged;
    }

    public void setLogged(boolean logged) {
        this.Logged = logged;
    }

    public Coupon getCoupon() {
        return Coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.Coupon = coupon;
    }

    public List<RatesAndBenefits> getRatesAndBenefits() {
        return ratesAndBenefits;
    }

    public void setRatesAndBenefits(List<RatesAndBenefits> ratesAndBenefits) {
        this.ratesAndBenefits = ratesAndBenefits;
    }

    public Installment getBestInstallment() {
        return BestInstallment;
    }

    public void setBestInstallment(Installment installment) {
        this.BestInstallment = installment;
    }

    public float getDiscount() {
        return Discount;
    }

    public void setDiscount(float discount) {
        this.Discount = discount;
    }

    public float getTotalShipping() {
        return TotalShipping;
    }

    public void setTotalShipping(float totalShipping) {
        this.TotalShipping = totalShipping;
    }

    public float getTax() {
        return Tax;
    }

    public void setTax(float tax) {
        this.Tax = tax;
    }

    public List<OpenText> getOpenText() {
        return OpenText;
    }

    public void setOpenText(List<OpenText> openText) {
        OpenText = openText;
    }

    public Employee getEmployee() {
        return Employee;
    }

    public void setEmployee(Employee employee) {
        Employee = employee;
    }

    public List<CustomData> getCustomData() {
        return customData;
    }

    public void setCustomData(List<CustomData> customData) {
        this.customData = customData;
    }

    /**
     * Linear search that returns the first element whose FieldId equals fieldId, or null when the
     * list is null or nothing matches. TextUtils.equals tolerates nulls, so an entry with a null
     * FieldId simply never matches a non-null fieldId. For example, passing FIELD_ID_ORDER_DETAILS
     * returns the parsed entry whose FieldId is order-details, if there is one.
     */
    @Nullable
    public CustomData getCustomData(@NonNull String fieldId) {
        if (customData == null) return null;

        for (CustomData data : customData) {
            if (TextUtils.equals(fieldId, data.FieldId)) {
                return data;
            }
        }

        return null;
    }

    /**
     * One custom-data block linked to a cart by CartId, identified by FieldId, and carrying string
     * pairs in Fields; it is Serializable so it can travel inside a serialized Cart.
     */
    public static class CustomData implements Serializable {
        /**
         * String constants for callers; none of them is read inside Cart or CustomData.
         */
        public static final String FIELD_ID_ORDER_DETAILS = "order-details";

        public static final String FIELD_NATURE_OPERATION = "NatureOperation";
        public static final String FIELD_ORDER_TYPE = "OrderType";
        public static final String FIELD_DELIVERY_DATE_BEGIN = "DeliveryDateBegin";
        public static final String FIELD_DELIVERY_DATE_END = "DeliveryDateEnd";
        public static final String FIELD_FUTURE_ORDER_DATE = "FutureOrderDate";
        public static final String FIELD_ORDER_NOTE = "OrderNote";
        public static final String FIELD_PO_NUMBER = "PoNumber";
        public static final String FIELD_REPRESENTATIVE_ID = "RepresentativeId";
        public static final String FIELD_CUSTOMER_ID = "CustomerId";

        @Expose
        @SerializedName("CartId")
        private String CartId;
        @Expose
        @SerializedName("FieldId")
        private String FieldId;
        /**
         * Declared as HashMap rather than Map, so Gson builds a HashMap and setFields accepts only
         * that type; the key order is not preserved.
         */
        @Expose
        @SerializedName("Fields")
        private HashMap<String, String> Fields;

        public String getCartId() {
            return CartId;
        }

        public void setCartId(String cartId) {
            CartId = cartId;
        }

        public HashMap<String, String> getFields() {
            return Fields;
        }

        public void setFields(HashMap<String, String> fields) {
            Fields = fields;
        }

        public String getFieldId() {
            return FieldId;
        }

        public void setFieldId(String fieldId) {
            FieldId = fieldId;
        }
    }

}
