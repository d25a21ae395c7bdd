/*
 * Identifies a favorited product by RealProductId, together with DeviceId, Id and a Platform code
 * sent as JSON; favorites sort by product id.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Favorite implements Comparable<Favorite>{
    @Expose
    @SerializedName("DeviceId")
    private String DeviceId;
    @Expose
    @SerializedName("RealProductId")
    private String RealProductId;
    @Expose
    @SerializedName("Id")
    private int Id;
    /**
     * Starts at 2 on every new Favorite, including ones Gson builds through the no-argument
     * constructor when the JSON has no Platform key.
     */
    @Expose
    @SerializedName("Platform")
    private int Platform = 2;

    public Favorite()
    {

    }

    public Favorite( String realProductId)
    {
        RealProductId = realProductId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setRealProductId(String realProductId) {
        RealProductId = realProductId;
    }

    public String getRealProductId() {
        return RealProductId;
    }

    /**
     * Orders by RealProductId as strings. When either id is null it returns -1, so this object is
     * placed before the other whichever side holds the null.
     */
    @Override
    public int compareTo(@NonNull Favorite favorite) {

        if (RealProductId != null && favorite.RealProductId != null)
        {
            return RealProductId.compareTo(favorite.RealProductId);
        }

        return -1;
    }
}
