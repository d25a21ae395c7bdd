package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The navigation menu from the store configuration. The first section holds the main entries.
 */
public class CustomMenu {

    @Expose
    @SerializedName("Sections")
    private List<CustomMenuSection> Sections;

    public List<CustomMenuSection> getSections() {
        return Sections;
    }
}
