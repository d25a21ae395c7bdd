/*
 * Carries one message read from JSON: id, title, text, custom data, type, flags, device data, a
 * Redirect and a token. Messages sort by send time: compareTo turns each sendDate string into
 * milliseconds with getTime and compares those, so a sorted list runs from oldest to newest.
 * getTime never throws; a date it cannot read counts as zero and so sorts first.
 */
package br.com.mibevel.provider.model;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageResult implements Comparable<MessageResult> {
    @Expose
    @SerializedName("Id")
    private int id;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("CustomData")
    private String customData;
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("ExpirationTime")
    private int expirationTime;
    @Expose
    @SerializedName("SendDate")
    private String sendDate;
    @Expose
    @SerializedName("SendPush")
    private boolean sendPush;
    @Expose
    @SerializedName("Global")
    private boolean global;
    @Expose
    @SerializedName("Open")
    private boolean open;
    @Expose
    @SerializedName("Device")
    private String device;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    @Expose
    @SerializedName("Redirect")
    private Redirect redirect;
    /**
     * Read from and written to the JSON key ClientToken.
     */
    @Expose
    @SerializedName("ClientToken")
    private String clientTokenf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public boolean getSendPush() {
        return sendPush;
    }

    public void setSendPush(boolean sendPush) {
        this.sendPush = sendPush;
    }

    public boolean getGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    public String getClientTokenf() {
        return clientTokenf;
    }

    public void setClientTokenf(String clientTokenf) {
        this.clientTokenf = clientTokenf;
    }

    /**
     * getOpen and isOpen return the same field, as do the get and is pairs for global and
     * sendPush.
     */
    public boolean isOpen() {
        return open;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean isSendPush() {
        return sendPush;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Long.compare avoids the overflow that subtracting two millisecond values could cause. Both
     * dates are parsed again on every comparison.
     */
    @Override
    public int compareTo(@NonNull MessageResult messageResult) {

        return Long.compare(getTime(sendDate), getTime(messageResult.getSendDate()));
    }

    /**
     * Parses dateString as year-month-day, a literal T, and the time to the second, in the
     * device's default time zone since the pattern has no zone. A new formatter per call keeps
     * SimpleDateFormat, which is not thread-safe, from being shared. parse reads from the start of
     * the string and may leave trailing text unread, such as fractional seconds after the seconds.
     * A null or unreadable string throws inside the try, is logged, and leaves time at 0.
     */
    private long getTime(String dateString) {
        long time = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {

            Date date = formatter.parse(dateString);
            time = date.getTime();
        } catch (Exception e) {
            Log.e("MessageResult", e.getMessage());
        }

        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
