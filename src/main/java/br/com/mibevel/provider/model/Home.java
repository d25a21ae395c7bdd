package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home screen: its elements are sorted, then each is shown by its type.
 */
public class Home {

    @Expose
    @SerializedName("Elements")
    private List<HomeElement> Elements;

    public List<HomeElement> getElements() {
        return Elements;
    }
}
