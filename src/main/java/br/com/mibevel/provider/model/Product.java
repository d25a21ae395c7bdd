/*
 * Gson fills a product from the search API, and the accessors return what it read. Three members
 * carry the variation data: OrderedVarations lists the axes, whose names key into each Sku's
 * variations, and ImageColorsPerVariation maps color values to image URLs. Id, Name, Brand,
 * Category, DValue, Quantity and Images have setters, so a product can be built or adjusted by
 * hand. RealId, ProductName, Description, Availability, Specifications, Subscription and
 * OrderedSpecifications have getters only.
 */
package br.com.mibevel.provider.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Product as the search API sends it. Id, Name, Skus, OrderedVarations and
 * ImageColorsPerVariation are public because callers read them as fields.
 */
public class Product {

    @Expose
    @SerializedName("Id")
    public String Id;

    /**
     * RealId has no setter, so it is kept apart from Id, which callers can change through setId or
     * the public field.
     */
    @Expose
    @SerializedName("RealId")
    private String RealId;

    @Expose
    @SerializedName("Name")
    public String Name;

    @Expose
    @SerializedName("ProductName")
    private String ProductName;

    @Expose
    @SerializedName("Brand")
    private String Brand;

    @Expose
    @SerializedName("Category")
    private String Category;

    @Expose
    @SerializedName("Description")
    private String Description;

    /**
     * A double, unlike the float amounts elsewhere in the model; a missing key reads as 0.0.
     */
    @Expose
    @SerializedName("DValue")
    private double DValue;

    @Expose
    @SerializedName("Quantity")
    private int Quantity;

    @Expose
    @SerializedName("Availability")
    private boolean Availability;

    @Expose
    @SerializedName("Images")
    private List<Image> Images;

    @Expose
    @SerializedName("Skus")
    public List<Sku> Skus;

    /**
     * Gson reads this list under the key spelled exactly OrderedVarations, and the public field
     * carries the same spelling because callers reach it directly.
     */
    @Expose
    @SerializedName("OrderedVarations")
    public List<OrderVariation> OrderedVarations;

    /**
     * Image URL per color value, handed to the color picker.
     */
    @Expose
    @SerializedName("ImageColorsPerVariation")
    public Map<String, String> ImageColorsPerVariation;

    /**
     * Callers only look up keys, so the values stay raw JSON.
     */
    @Expose
    @SerializedName("Specifications")
    private Map<String, JsonElement> Specifications;

    @Expose
    @SerializedName("Subscription")
    private DTOProductSubscription Subscription;

    /**
     * Specification rows of the product page, in display order.
     */
    @Expose
    @SerializedName("OrderedSpecifications")
    private List<OrderSpecification> OrderedSpecifications;

    /**
     * Gson can build the object through this no-argument constructor, leaving every field at its
     * Java default until the JSON values are set.
     */
    public Product() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRealId() {
        return RealId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getDescription() {
        return Description;
    }

    public double getDValue() {
        return DValue;
    }

    public void setDValue(double dValue) {
        DValue = dValue;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public boolean isAvailability() {
        return Availability;
    }

    public List<Image> getImages() {
        return Images;
    }

    public void setImages(List<Image> images) {
        Images = images;
    }

    /**
     * Returns the public Skus field, so a caller that assigns Skus directly changes what this
     * getter returns.
     */
    public List<Sku> getSkus() {
        return Skus;
    }

    public Map<String, JsonElement> getSpecifications() {
        return Specifications;
    }

    public DTOProductSubscription getSubscription() {
        return Subscription;
    }

    public List<OrderSpecification> getOrderedSpecifications() {
        return OrderedSpecifications;
    }
}
