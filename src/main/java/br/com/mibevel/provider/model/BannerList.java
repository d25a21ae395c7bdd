/*
 * Gson target for a titled group of Banner objects plus a TransitionDelay integer; the accessors
 * pass fields through unchanged, and getBanners hands out the live list.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerList {
    @SerializedName("Title")
    @Expose
    private String Title;
    @SerializedName("TransitionDelay")
    @Expose
    private int TransitionDelay;
    @SerializedName("Banners")
    @Expose
    private List<Banner> Banners = new ArrayList<>();

    public int getTransitionDelay() {
        return TransitionDelay;
    }

    public void setTransitionDelay(int transitionDelay) {
        this.TransitionDelay = transitionDelay;
    }

    public List<Banner> getBanners() {
        return Banners;
    }

    public void setBanners(List<Banner> banners) {
        this.Banners = banners;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }
}
