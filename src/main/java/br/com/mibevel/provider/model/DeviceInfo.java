/*
 * Collects the identifiers of this device and its signed-in client so Gson can write them out
 * under PascalCase keys. Callers fill it through the setters, and only PlayerId, PushToken, GAID
 * and ChannelId have getters. DeviceId, ClientEmail, ClientToken, Latitude and Longitude have no
 * getters, so once set they show up in the serialized JSON rather than through this class. Every
 * field is a String, coordinates included, so latitude and longitude travel as text in whatever
 * format the caller passed.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Device registration sent to the server and kept as JSON in the preferences.
 */
public class DeviceInfo {

    @Expose
    @SerializedName("DeviceId")
    private String DeviceId;
    @Expose
    @SerializedName("PlayerId")
    private String PlayerId;
    @Expose
    @SerializedName("PushToken")
    private String PushToken;
    @Expose
    @SerializedName("GAID")
    private String GAID;
    @Expose
    @SerializedName("ChannelId")
    private String ChannelId;
    @Expose
    @SerializedName("ClientEmail")
    private String ClientEmail;
    @Expose
    @SerializedName("ClientToken")
    private String ClientToken;
    @Expose
    @SerializedName("Latitude")
    private String Latitude;
    @Expose
    @SerializedName("Longitude")
    private String Longitude;

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getPlayerId() {
        return PlayerId;
    }

    public void setPlayerId(String playerId) {
        PlayerId = playerId;
    }

    public String getPushToken() {
        return PushToken;
    }

    public void setPushToken(String pushToken) {
        PushToken = pushToken;
    }

    public String getGAID() {
        return GAID;
    }

    /**
     * Setters assign the argument as given, with no trimming or checks, so passing null clears the
     * field.
     */
    public void setGAID(String gaid) {
        GAID = gaid;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public void setClientEmail(String clientEmail) {
        ClientEmail = clientEmail;
    }

    public void setClientToken(String clientToken) {
        ClientToken = clientToken;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }
}
