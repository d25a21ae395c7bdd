/*
 * Gson model for one cart line: identifiers, quantity, prices, seller, image, measurement data,
 * freight choices, nested Bundles of further CartItem objects, optional attachments and
 * subscription, and category data. Nearly all members are plain field accessors with no validation
 * or copying. A few fields carry defaults (empty uid and category, an empty categories list,
 * AvailableFreightInPickUpPoint true, notRemovableFromCart false), and these remain when the JSON
 * omits their keys. lastQuantity is an int with no Gson annotations.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CartItem {

    /**
     * Has the same type as the enclosing class, so each bundle entry can hold its own Bundles,
     * which Gson parses recursively; the list is null when the key is absent.
     */
    @Expose
    @SerializedName("Bundles")
    private List<CartItem> Bundles;
    @Expose
    @SerializedName("Quantity")
    private int Quantity;
    @Expose
    @SerializedName("Selected")
    private boolean Selected;
    @Expose
    @SerializedName("Id")
    private String Id;
    @Expose
    @SerializedName("RealId")
    private String RealId;
    @Expose
    @SerializedName("FreightIds")
    private List<String> FreightIds;
    /**
     * A single String kept separately from the FreightIds list; nothing here checks that it is one
     * of those ids.
     */
    @Expose
    @SerializedName("SelectedFreightId")
    private String SelectedFreightId;
    /**
     * A primitive int, so an absent key leaves 0.
     */
    @Expose
    @SerializedName("SelectedDeliveryWindowId")
    private int SelectedDeliveryWindowId;
    @Expose
    @SerializedName("CartId")
    private String CartId;
    /**
     * A boxed Integer, unlike the other numeric fields, so it is null when Position is absent from
     * the JSON.
     */
    @Expose
    @SerializedName("Position")
    private Integer Position;
    @Expose
    @SerializedName("ListPrice")
    private float ListPrice;
    @Expose
    @SerializedName("Price")
    private float Price;
    @Expose
    @SerializedName("SellerId")
    private String SellerId;
    @Expose
    @SerializedName("Image")
    private Image Image;
    @Expose
    @SerializedName("IsGift")
    private boolean IsGift;
    @Expose
    @SerializedName("SkuId")
    private String SkuId;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("SkuName")
    private String SkuName;
    @Expose
    @SerializedName("MeasurementUnit")
    private String MeasurementUnit;
    @Expose
    @SerializedName("Measurement")
    private String Measurement;
    @Expose
    @SerializedName("MeasurementPrice")
    private float MeasurementPrice;
    @Expose
    @SerializedName("Offerings")
    private List<Offering> Offerings;

    @Expose
    @SerializedName("Attachments")
    @Nullable
    private List<DTOCartItemAttachment> attachments;

    @SerializedName("UniqueId")
    @NonNull
    private String uid = "";

    /**
     * Public with no accessor, so it is read and written as a field; it defaults to false when the
     * key is missing.
     */
    @Expose
    @SerializedName("NotRemovableFromCart")
    public boolean notRemovableFromCart = false;

    @Expose
    @SerializedName("Category")
    private String category = "";

    /**
     * Starts as an empty ArrayList, so when Categories is absent getCategories returns an empty
     * list instead of null.
     */
    @Expose
    @SerializedName("Categories")
    private List<String> categories = new ArrayList<>();

    @Expose
    @SerializedName("SellerName")
    private String SellerName;

    @SerializedName("AvailableAttachments")
    @Nullable
    private List<DTOCartItemAvailableAttachment> availableAttachments;

    @SerializedName("Subscription")
    @Nullable
    private DTOCartItemSubscription subscription;

    @SerializedName("Brand")
    private String Brand;

    /**
     * Bound to the JSON key UnavailableFreightInPickUpPoint, although the Java name and accessors
     * say AvailableFreightInPickUpPoint; this boxed Boolean defaults to true when the key is
     * absent, and the setter can store null.
     */
    @Expose
    @SerializedName("UnavailableFreightInPickUpPoint")
    private Boolean AvailableFreightInPickUpPoint = true;

    private int lastQuantity = 0;

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        this.Price = price;
    }

    public float getListPrice() {
        return ListPrice;
    }

    public void setListPrice(float listPrice) {
        this.ListPrice = listPrice;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getSkuName() {
        return SkuName;
    }

    public void setSkuName(String skuName) {
        this.SkuName = skuName;
    }

    /**
     * Auto-unboxes Position to int, so a value must have been parsed or set through setPosition
     * before this is called.
     */
    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        this.Position = position;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        this.Selected = selected;
    }

    public List<Offering> getOfferings() {
        return Offerings;
    }

    public void setOfferings(List<Offering> offerings) {
        this.Offerings = offerings;
    }

    public List<CartItem> getBundles() {
        return Bundles;
    }

    public void setBundles(List<CartItem> bundles) {
        this.Bundles = bundles;
    }

    public String getRealId() {
        return RealId;
    }

    public void setRealId(String realId) {
        this.RealId = realId;
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        this.CartId = cartId;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        this.SkuId = skuId;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        this.Quantity = quantity;
    }

    public String getSellerId() {
        return SellerId;
    }

    public void setSellerId(String sellerId) {
        this.SellerId = sellerId;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public Image getImage() {
        return Image;
    }

    public void setImage(Image image) {
        Image = image;
    }

    public boolean isGift() {
        return IsGift;
    }

    /**
     * Named setIsGift while the getter is isGift; both act on the IsGift field.
     */
    public void setIsGift(boolean isGift) {
        this.IsGift = isGift;
    }

    public String getMeasurementUnit() {
        return MeasurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        MeasurementUnit = measurementUnit;
    }

    public String getMeasurement() {
        return Measurement;
    }

    public void setMeasurement(String measurement) {
        Measurement = measurement;
    }

    public float getMeasurementPrice() {
        return MeasurementPrice;
    }

    public void setMeasurementPrice(float measurementPrice) {
        MeasurementPrice = measurementPrice;
    }

    /**
     * Null when FreightIds is absent, because no default list is set.
     */
    @Nullable
    public List<String> getFreightIds() {
        return FreightIds;
    }

    public void setFreightIds(List<String> freightIds) {
        FreightIds = freightIds;
    }

    public String getSelectedFreightId() {
        return SelectedFreightId;
    }

    public void setSelectedFreightId(String selectedFreightId) {
        SelectedFreightId = selectedFreightId;
    }

    public int getSelectedDeliveryWindowId() {
        return SelectedDeliveryWindowId;
    }

    public void setSelectedDeliveryWindowId(int selectedDeliveryWindowId) {
        SelectedDeliveryWindowId = selectedDeliveryWindowId;
    }

    public String getSellerName() {
        return SellerName;
    }

    public void setSellerName(String sellerName) {
        SellerName = sellerName;
    }

    @Nullable
    public List<DTOCartItemAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(@Nullable List<DTOCartItemAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    @Nullable
    public List<DTOCartItemAvailableAttachment> getAvailableAttachments() {
        return availableAttachments;
    }

    public void setAvailableAttachments(@Nullable List<DTOCartItemAvailableAttachment> availableAttachments) {
        this.availableAttachments = availableAttachments;
    }

    @Nullable
    public DTOCartItemSubscription getSubscription() {
        return subscription;
    }

    public void setSubscription(@Nullable DTOCartItemSubscription subscription) {
        this.subscription = subscription;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand( String brand) {
        this.Brand = brand;
    }

    public Boolean getAvailableFreightInPickUpPoint() {
        return AvailableFreightInPickUpPoint;
    }

    public void setAvailableFreightInPickUpPoint(Boolean availableFreightInPickUpPoint) {
        AvailableFreightInPickUpPoint = availableFreightInPickUpPoint;
    }

    public int getLastQuantity() {
        return lastQuantity;
    }

    public void setLastQuantity(int lastQuantity) {
        this.lastQuantity = lastQuantity;
    }
}
