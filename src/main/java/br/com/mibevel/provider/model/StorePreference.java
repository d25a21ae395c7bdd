/*
 * Holds store preferences as Gson maps them from JSON: a global block, lists of configuration
 * items and contacts, and an optional StorePreferencesData object. Only the data field lacks
 * @Expose and is marked @Nullable, so callers must check getData for null before using it.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StorePreference {

    @SerializedName("Global")
    @Expose
    private StorePreferenceGlobal Global;

    @SerializedName("Configuration")
    @Expose
    private List<ConfigurationItem> Configuration;

    @SerializedName("Contacts")
    @Expose
    private List<Contact> Contacts;

    @Nullable
    @SerializedName("StorePreferencesData")
    private DTOStorePreferenceData data;

    public StorePreferenceGlobal getGlobal() {
        return Global;
    }

    public void setGlobal(StorePreferenceGlobal global) {
        Global = global;
    }

    public List<ConfigurationItem> getConfiguration() {
        return Configuration;
    }

    public void setConfiguration(List<ConfigurationItem> configuration) {
        Configuration = configuration;
    }

    public List<Contact> getContacts() {
        return Contacts;
    }

    public void setContacts(List<Contact> contacts) {
        Contacts = contacts;
    }

    @Nullable
    public DTOStorePreferenceData getData() {
        return data;
    }

    public void setData(@Nullable DTOStorePreferenceData data) {
        this.data = data;
    }
}
