package br.com.mibevel.provider.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One store configuration entry. Value stays raw JSON because its shape depends on the key: a
 * flag, a text, a number or a whole object.
 */
public class ConfigurationItem {

    @Expose
    @SerializedName("Key")
    private String Key;
    @Expose
    @SerializedName("Value")
    private JsonElement Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public JsonElement getValue() {
        return Value;
    }

    public void setValue(JsonElement value) {
        Value = value;
    }
}
