package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app data of a push notification (OneSignal additionalData).
 */
public class Push {

    /**
     * API the push came from, with or without a scheme; used when no API URL is set yet.
     */
    @Expose
    @SerializedName("ApiUrl")
    private String ApiUrl;

    @Expose
    @SerializedName("PushId")
    private Long PushId;

    /**
     * Where opening the push leads (PushRedirect).
     */
    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    public String getApiUrl() {
        return ApiUrl;
    }

    public Long getPushId() {
        return PushId;
    }

    public Redirect getRedirect() {
        return Redirect;
    }
}
