/*
 * Plain data holder for one banner that Gson fills from JSON, mapping each capitalized key (Id,
 * Name, Image, Height, Width, Redirect) onto the field of the same name; every getter and setter
 * reads or writes its field directly, with no checks or copying.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {
    @SerializedName("Id")
    @Expose
    private String Id;
    @SerializedName("Name")
    @Expose
    private String name = "";
    @SerializedName("Image")
    @Expose
    private String Image;
    @SerializedName("Height")
    @Expose
    private int Height;
    @SerializedName("Width")
    @Expose
    private int Width;
    @SerializedName("Redirect")
    @Expose
    private Redirect Redirect;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        this.Height = height;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        this.Width = width;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.Redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
