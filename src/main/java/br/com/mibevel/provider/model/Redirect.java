package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a banner, menu item, list or push leads. Type picks the screen (see RedirectEvaluator);
 * the other fields are its arguments.
 */
public class Redirect {

    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("SearchCriteria")
    private SearchCriteria SearchCriteria;

    @Expose
    @SerializedName("ContentUrl")
    private String ContentUrl;

    @Expose
    @SerializedName("CustomPageId")
    private Integer CustomPageId;

    /**
     * Id of the home to open; a String also accepts a numeric JSON value.
     */
    @Expose
    @SerializedName("ReferenceId")
    private String ReferenceId;

    public Redirect() {
    }

    public Redirect(int type) {
        Type = type;
    }

    public int getType() {
        return Type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public SearchCriteria getSearchCriteria() {
        return SearchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        SearchCriteria = searchCriteria;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public Integer getCustomPageId() {
        return CustomPageId;
    }

    public void setCustomPageId(Integer customPageId) {
        CustomPageId = customPageId;
    }

    public String getReferenceId() {
        return ReferenceId;
    }
}
