/*
 * Carries a title and its list of categories as read from JSON. There are only getters, so the
 * values come from parsing alone.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home element that shows a titled row of categories.
 */
public class CategoryList {

    @Expose
    @SerializedName("Title")
    private String Title;
    @Expose
    @SerializedName("Categories")
    private List<Category> Categories;

    public String getTitle() {
        return Title;
    }

    public List<Category> getCategories() {
        return Categories;
    }
}
