package br.com.mibevel.provider.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sales channel the user can shop in. Choosing one points the API at Host and sends Channel in
 * the mibevel-saleschannel header.
 */
public class SalesChannel {

    @Expose
    @SerializedName("Name")
    private String Name;

    /**
     * Name of the tab the channel is listed under.
     */
    @Expose
    @SerializedName("Tab")
    private String Tab;

    @Expose
    @SerializedName("Host")
    private String Host;

    /**
     * 1 means the channel needs a logged-in client.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Channel")
    private String Channel;

    @Expose
    @SerializedName("Icon")
    private String Icon;

    @Expose
    @SerializedName("Address")
    private String Address;

    @Expose
    @SerializedName("Latitude")
    private Double Latitude;

    @Expose
    @SerializedName("Longitude")
    private Double Longitude;

    /**
     * Meters from the device, worked out on the list screen; never stored.
     */
    private transient Float distanceToDevice;

    public String getName() {
        return Name;
    }

    public String getTab() {
        return Tab;
    }

    public String getHost() {
        return Host;
    }

    public int getType() {
        return Type;
    }

    public String getChannel() {
        return Channel;
    }

    public String getIcon() {
        return Icon;
    }

    public String getAddress() {
        return Address;
    }

    /**
     * Null unless both coordinates are present.
     */
    public Location getLocation() {
        if (Latitude == null || Longitude == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(Latitude);
        location.setLongitude(Longitude);
        return location;
    }

    public Float getDistanceToDevice() {
        return distanceToDevice;
    }

    public void setDistanceToDevice(Float distanceToDevice) {
        this.distanceToDevice = distanceToDevice;
    }
}
