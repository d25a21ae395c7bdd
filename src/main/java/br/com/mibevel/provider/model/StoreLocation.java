/*
 * Holds one store as Gson maps it from the server's JSON keys, with plain getters and setters for
 * the mapped fields. Stores order themselves by the numeric value of the Proximity string, so a
 * sorted list runs from the smallest proximity up. getAsAndroidLocation turns the two coordinates
 * into an android.location.Location. geoProximity is a separate float that carries no mapping
 * annotations.
 */
package br.com.mibevel.provider.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreLocation implements Comparable<StoreLocation> {

    @SerializedName("Id")
    @Expose
    private Integer Id;
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("Latitude")
    @Expose
    private Double Latitude;
    @SerializedName("Longitude")
    @Expose
    private Double Longitude;
    @SerializedName("Schedule")
    @Expose
    private String Schedule;
    @SerializedName("ContactNumber")
    @Expose
    private String ContactNumber;
    @SerializedName("Address")
    @Expose
    private String Address;
    @SerializedName("Image")
    @Expose
    private String Image;
    @SerializedName("Contact")
    @Expose
    private String Contact;
    /**
     * Primitive, so a store whose JSON omits Active reads as inactive (false).
     */
    @SerializedName("Active")
    @Expose
    private boolean active;
    @SerializedName("Opening")
    @Expose
    private String Opening;
    /**
     * Defaults to "0" so that a store whose JSON lacks the key can still be compared. Gson builds
     * the object through the implicit no-arg constructor, which keeps this initializer when the
     * key is absent. The value must stay a numeric string, since compareTo passes it to
     * Double.parseDouble.
     */
    @SerializedName("Proximity")
    @Expose
    private String Proximity = "0";
    @SerializedName("Freight")
    @Expose
    private Freight Freight;
    @SerializedName("PushRadius")
    @Expose
    private float PushRadius;
    @SerializedName("PushCooldown")
    @Expose
    private int PushCooldown;
    @SerializedName("PushMessage")
    @Expose
    private String PushMessage;
    @SerializedName("AddressInfo")
    @Expose
    private ClientAddress AddressInfo;
    @SerializedName("Ordenation")
    @Expose
    private int ordenation;
    @SerializedName("Instructions")
    @Expose
    private String instructions;
    private float geoProximity = 0f;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public String getSchedule() {
        return Schedule;
    }

    public void setSchedule(String schedule) {
        Schedule = schedule;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public Freight getFreight() {
        return Freight;
    }

    public void setFreight(Freight freight) {
        Freight = freight;
    }

    /**
     * Prints only the id, name, coordinates, schedule, contact number and address; image, push
     * settings, freight and the other fields are left out.
     */
    @Override
    public String toString() {
        return "StoreLocation{" +
                "Id=" + Id +
                ", Name='" + Name + '\'' +
                ", Latitude=" + Latitude +
                ", Longitude=" + Longitude +
                ", Schedule='" + Schedule + '\'' +
                ", ContactNumber='" + ContactNumber + '\'' +
                ", Address='" + Address + '\'' +
                '}';
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getOpening() {
        return Opening;
    }

    public void setOpening(String opening) {
        Opening = opening;
    }

    public String getProximity() {
        return Proximity;
    }

    public void setProximity(String proximity) {
        Proximity = proximity;
    }

    public float getPushRadius() {
        return PushRadius;
    }

    public void setPushRadius(float pushRadius) {
        PushRadius = pushRadius;
    }

    public int getPushCooldown() {
        return PushCooldown;
    }

    public void setPushCooldown(int pushCooldown) {
        PushCooldown = pushCooldown;
    }

    public String getPushMessage() {
        return PushMessage;
    }

    public void setPushMessage(String pushMessage) {
        PushMessage = pushMessage;
    }

    public ClientAddress getAddressInfo() {
        return AddressInfo;
    }

    public void setAddressInfo(ClientAddress address) {
        AddressInfo = address;
    }

    /**
     * Orders by Proximity parsed as a double: "1.5" against "0.8" returns 1, and "2" against "2.0"
     * gives 0 because both parse to 2.0. A null or non-numeric Proximity on either side makes
     * Double.parseDouble throw, so sorting a list fails at the first such store.
     */
    @Override
    public int compareTo(StoreLocation o) {
        if (Double.parseDouble(getProximity()) > Double.parseDouble(o.getProximity())) {
            return 1;
        } else if (Double.parseDouble(getProximity()) < Double.parseDouble(o.getProximity())) {
            return -1;
        } else {
            return 0;
        }
    }

    public float getGeoProximity() {
        return geoProximity;
    }

    public void setGeoProximity(float geoProximity) {
        this.geoProximity = geoProximity;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Unboxes the Double coordinates, so a store with no Latitude or Longitude throws
     * NullPointerException here. The provider string "StoreLocation" only labels the Location, and
     * the two setters may run in either order.
     */
    public Location getAsAndroidLocation() {
        Location location = new Location("StoreLocation");
        location.setLongitude(getLongitude());
        location.setLatitude(getLatitude());
        return location;
    }

    public int getOrdenation() {
        return ordenation;
    }

    public void setOrdenation(int ordenation) {
        this.ordenation = ordenation;
    }
}
