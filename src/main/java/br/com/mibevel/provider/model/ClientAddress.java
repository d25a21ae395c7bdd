/*
 * Gson-mapped, Serializable address record for a client: string fields for postal code, city,
 * state, street, number and so on, plus geo coordinates and cart and region ids. The accessors
 * pass values through unchanged. Three methods build text from the fields. toString lists a subset
 * of them, while toFormattedString and getStringAddress build one-line addresses that skip empty
 * parts using TextUtils.isEmpty.
 */
package br.com.mibevel.provider.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Model para receber os dados de um endereço de um cliente.
 */
public class ClientAddress implements Serializable {

    @Expose
    @SerializedName("Id")
    private String Id;
    @Expose
    @SerializedName("ClientToken")
    private String ClientToken;
    @Expose
    @SerializedName("AddressId")
    private String AddressId;
    @Expose
    @SerializedName("AddressName")
    private String AddressName;
    @Expose
    @SerializedName("AddressType")
    private String AddressType;
    @Expose
    @SerializedName("PostalCode")
    private String PostalCode;
    @Expose
    @SerializedName("City")
    private String City;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("ReceiverName")
    private String ReceiverName;
    @Expose
    @SerializedName("State")
    private String State;
    @Expose
    @SerializedName("Country")
    private String Country;
    @Expose
    @SerializedName("Street")
    private String Street;
    @Expose
    @SerializedName("Number")
    private String Number;
    @Expose
    @SerializedName("Neighborhood")
    private String Neighborhood;
    @Expose
    @SerializedName("Complement")
    private String Complement;
    @Expose
    @SerializedName("Reference")
    private String Reference;
    /**
     * A public list with no accessor; reading accepts either GeoCoordinates or geoCoordinates as
     * the key, while writing always uses GeoCoordinates.
     */
    @Expose
    @SerializedName(value = "GeoCoordinates", alternate = {"geoCoordinates"})
    public List<String> geoCoordinates;
    /**
     * CartId and RegionId are kept alongside the address fields but appear in neither toString nor
     * the formatted strings.
     */
    @Expose
    @SerializedName("CartId")
    private String CartId;
    @Expose
    @SerializedName("RegionId")
    private String RegionId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getClientToken() {
        return ClientToken;
    }

    public void setClientToken(String clientToken) {
        ClientToken = clientToken;
    }

    public String getAddressId() {
        return AddressId;
    }

    public void setAddressId(String addressId) {
        AddressId = addressId;
    }

    public String getAddressName() {
        return AddressName;
    }

    public void setAddressName(String addressName) {
        AddressName = addressName;
    }

    public String getAddressType() {
        return AddressType;
    }

    public void setAddressType(String addressType) {
        AddressType = addressType;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getReceiverName() {
        return ReceiverName;
    }

    public void setReceiverName(String receiverName) {
        ReceiverName = receiverName;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getNeighborhood() {
        return Neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        Neighborhood = neighborhood;
    }

    public String getComplement() {
        return Complement;
    }

    public void setComplement(String complement) {
        Complement = complement;
    }

    public String getReference() {
        return Reference;
    }

    public void setReference(String reference) {
        Reference = reference;
    }


    @Override
    public String toString() {
        return "ClientAddress{" +
                "AddressId='" + AddressId + '\'' +
                ", AddressType='" + AddressType + '\'' +
                ", ReceiverName='" + ReceiverName + '\'' +
                ", PostalCode='" + PostalCode + '\'' +
                ", City='" + City + '\'' +
                ", State='" + State + '\'' +
                ", Country='" + Country + '\'' +
                ", Street='" + Street + '\'' +
                ", Number='" + Number + '\'' +
                ", Neighborhood='" + Neighborhood + '\'' +
                ", Complement='" + Complement + '\'' +
                ", Reference='" + Reference + '\'' +
                '}';
    }

    /**
     * Street is placed first with no emptiness check, so an empty Street makes the result begin
     * with ", ". Each later part is appended with a comma prefix only when TextUtils.isEmpty
     * reports it as non-null and non-empty, and the postal code gets a CEP: label. Example: Street
     * Rua A, Number 10, empty Complement, Neighborhood Centro, City Cidade, State SP and
     * PostalCode 13000-000 give Rua A, 10, Centro, Cidade, SP, CEP: 13000-000.
     */
    public String toFormattedString() {
        return Street + (TextUtils.isEmpty(Number) ? "" : ", " + Number) +
                (TextUtils.isEmpty(Complement) ? "" : ", " + Complement) +
                (TextUtils.isEmpty(Neighborhood) ? "" : ", " + Neighborhood) +
                (TextUtils.isEmpty(City) ? "" : ", " + City) +
                (TextUtils.isEmpty(State) ? "" : ", " + State) +
                (TextUtils.isEmpty(PostalCode) ? "" : ", CEP: " + PostalCode);
    }

    /**
     * Uses the same skipping rule as toFormattedString, but joins Neighborhood, City and State
     * with a dash and never includes PostalCode; the same example gives Rua A, 10 - Centro -
     * Cidade - SP. When Number and Complement are both empty, the dash follows Street directly.
     */
    public String getStringAddress() {
        return Street
                + (TextUtils.isEmpty(Number) ? "" : ", " + Number)
                + (TextUtils.isEmpty(Complement) ? "" : ", " + Complement)
                + (TextUtils.isEmpty(Neighborhood) ? "" : " - " + Neighborhood)
                + (TextUtils.isEmpty(City) ? "" : " - " + City)
                + (TextUtils.isEmpty(State) ? "" : " - " + State);
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getRegionId() {
        return RegionId;
    }

    public void setRegionId(String regionId) {
        RegionId = regionId;
    }
}
