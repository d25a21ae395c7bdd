package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Telesales login kept as JSON in the shared preferences; sent as the telesale headers.
 */
public class TeleSalesCredentials {

    public static final String KEY_TELESALES_CREDENTIALS = "TeleSalesCredentialsKey";

    @Expose
    @SerializedName("Email")
    private String Email;

    @Expose
    @SerializedName("Password")
    private String Password;

    /**
     * The seller chosen after login; empty until one is picked.
     */
    @Expose
    @SerializedName("Utm")
    private String Utm;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getUtm() {
        return Utm;
    }

    public void setUtm(String utm) {
        Utm = utm;
    }
}
