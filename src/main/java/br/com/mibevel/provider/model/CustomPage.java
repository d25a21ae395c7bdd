/*
 * Gson fills Id, Title and Body by their keys, and the getters return them unchanged; there are no
 * setters, and a missing Id reads as 0.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page of store text; Body is HTML.
 */
public class CustomPage {

    @Expose
    @SerializedName("Id")
    private int Id;
    @Expose
    @SerializedName("Title")
    private String Title;
    @Expose
    @SerializedName("Body")
    private String Body;

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getBody() {
        return Body;
    }
}
