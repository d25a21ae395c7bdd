/*
 * Gson fills a placed order from JSON. The order header holds its id, date, status and total,
 * alongside the cart, products, payments, packages, app payment authorizations, transparent
 * checkout data and a browser URL. Two nested static classes each describe one payment and one
 * shipped package. OrderId and CreateDate are the only values with setters, so callers can set
 * them after reading, and everything else comes from the reply. Gson leaves a list null rather
 * than empty when its key is absent, so callers check for null before iterating.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A placed order, as returned by place order and the client's order list.
 */
public class Order {

    @Expose
    @SerializedName("OrderId")
    private String OrderId;

    /**
     * Kept as the ISO text the API sends; callers format it with DateFormatter.
     */
    @Expose
    @SerializedName("CreateDate")
    private String CreateDate;

    @Expose
    @SerializedName("Status")
    private String Status;

    @Expose
    @SerializedName("StatusDescription")
    private String StatusDescription;

    /**
     * Total is a float, so a value such as 0.1 is held approximately; format it for display rather
     * than comparing it for equality.
     */
    @Expose
    @SerializedName("Total")
    private float Total;

    /**
     * The field shares its type's name, so within this class a bare Cart in an expression means
     * this field, and a static member of the Cart class would need its full name.
     */
    @Expose
    @SerializedName("Cart")
    private Cart Cart;

    @Expose
    @SerializedName("Products")
    private List<ProductWithExtendedWarranty> Products;

    /**
     * The field and the nested class are both named PaymentData: in the type position of the
     * declaration Java reads the name as the class, and in expressions such as the getter's return
     * as the field.
     */
    @Expose
    @SerializedName("PaymentData")
    private List<PaymentData> PaymentData;

    @Expose
    @SerializedName("Packages")
    private List<Package> Packages;

    @Expose
    @SerializedName("PaymentAuthorizationAppCollection")
    private List<DigitalsPaymentInfo> PaymentAuthorizationAppCollection;

    @Expose
    @SerializedName("TransparentCheckout")
    private TransparentCheckout TransparentCheckout;

    @Expose
    @SerializedName("OpenInBrowserUrl")
    private String OpenInBrowserUrl;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getStatus() {
        return Status;
    }

    public String getStatusDescription() {
        return StatusDescription;
    }

    public float getTotal() {
        return Total;
    }

    public Cart getCart() {
        return Cart;
    }

    public List<ProductWithExtendedWarranty> getProducts() {
        return Products;
    }

    public List<PaymentData> getPaymentData() {
        return PaymentData;
    }

    public List<Package> getPackages() {
        return Packages;
    }

    public List<DigitalsPaymentInfo> getPaymentAuthorizationAppCollection() {
        return PaymentAuthorizationAppCollection;
    }

    public TransparentCheckout getTransparentCheckout() {
        return TransparentCheckout;
    }

    public String getOpenInBrowserUrl() {
        return OpenInBrowserUrl;
    }

    /**
     * One payment of the order. Type 4 is a bank slip, which carries the slip code and PDF.
     */
    public static class PaymentData {

        @Expose
        @SerializedName("Type")
        private int Type;

        @Expose
        @SerializedName("BankSlipCode")
        private String BankSlipCode;

        @Expose
        @SerializedName("SuccessMessage")
        private String SuccessMessage;

        @Expose
        @SerializedName("Url")
        private String Url;

        @Expose
        @SerializedName("PdfUrl")
        private String PdfUrl;

        public int getType() {
            return Type;
        }

        public String getBankSlipCode() {
            return BankSlipCode;
        }

        public String getSuccessMessage() {
            return SuccessMessage;
        }

        public String getUrl() {
            return Url;
        }

        public String getPdfUrl() {
            return PdfUrl;
        }
    }

    /**
     * One shipped package. TrankingCode is spelled as the callers spell it.
     */
    public static class Package {

        /**
         * Gson matches the key given in SerializedName, not the field name, so the field could be
         * renamed while the key stays TrankingCode.
         */
        @Expose
        @SerializedName("TrankingCode")
        private String TrankingCode;

        @Expose
        @SerializedName("TrackingUrl")
        private String TrackingUrl;

        @Expose
        @SerializedName("Courier")
        private String Courier;

        public String getTrankingCode() {
            return TrankingCode;
        }

        public String getTrackingUrl() {
            return TrackingUrl;
        }

        public String getCourier() {
            return Courier;
        }
    }
}
