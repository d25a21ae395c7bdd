package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The store's top-level categories; each one holds its own subcategories.
 */
public class CategoryTree {

    @Expose
    @SerializedName("Categories")
    private List<Category> Categories;

    public List<Category> getCategories() {
        return Categories;
    }
}
