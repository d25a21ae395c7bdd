/*
 * Carries the query text, paging, sort order, facet filters and origin of one product search.
 * Callers fill it through the three-argument constructor or the setters and pass it to the search
 * request or to the product screen, and the getters let those screens read back what was asked
 * for.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a product search. Serializable because the product screen receives it as an extra.
 * Unset fields stay null so Gson leaves them out of the request.
 */
public class SearchCriteria implements Serializable {

    /**
     * Where a search started, for analytics.
     */
    public enum SearchOriginType {
        /**
         * Gson writes an enum by its constant name, so Banner or Carrossel goes into the request
         * as spelled, and renaming a constant changes what is sent.
         */
        Banner,
        Carrossel
    }

    @Expose
    @SerializedName("Query")
    private String Query;

    @Expose
    @SerializedName("ApiQuery")
    private String ApiQuery;

    @Expose
    @SerializedName("ProductId")
    private String ProductId;

    @Expose
    @SerializedName("EAN")
    private String EAN;

    /**
     * Boxed rather than boolean, so a flag that was never set is left out instead of going out as
     * false.
     */
    @Expose
    @SerializedName("AutoComplete")
    private Boolean AutoComplete;

    @Expose
    @SerializedName("OrderBy")
    private String OrderBy;

    /**
     * Offset and Size are boxed for the same reason.
     */
    @Expose
    @SerializedName("Offset")
    private Integer Offset;

    @Expose
    @SerializedName("Size")
    private Integer Size;

    /**
     * Java serialization of this object needs this list and each FacetItem in it to be
     * Serializable, or writing the extra fails.
     */
    @Expose
    @SerializedName("FacetItems")
    private List<FacetItem> FacetItems;

    @Expose
    @SerializedName("SearchOrigin")
    private SearchOriginType SearchOrigin;

    public SearchCriteria() {
    }

    /**
     * Fills only these three, e.g. ("beer", 0, 20) sends Query "beer", Offset 0 and Size 20 with
     * every other field null; the int arguments are boxed, so Offset and Size always go out.
     */
    public SearchCriteria(String query, int offset, int size) {
        Query = query;
        Offset = offset;
        Size = size;
    }

    public String getQuery() {
        return Query;
    }

    public void setQuery(String query) {
        Query = query;
    }

    public String getApiQuery() {
        return ApiQuery;
    }

    public void setApiQuery(String apiQuery) {
        ApiQuery = apiQuery;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setEAN(String ean) {
        EAN = ean;
    }

    public Boolean getAutoComplete() {
        return AutoComplete;
    }

    public void setAutoComplete(Boolean autoComplete) {
        AutoComplete = autoComplete;
    }

    public String getOrderBy() {
        return OrderBy;
    }

    public void setOrderBy(String orderBy) {
        OrderBy = orderBy;
    }

    public Integer getSize() {
        return Size;
    }

    public void setSize(Integer size) {
        Size = size;
    }

    public void setOffset(Integer offset) {
        Offset = offset;
    }

    public List<FacetItem> getFacetItems() {
        return FacetItems;
    }

    /**
     * The caller's list is stored as is, so later changes to that list also change this search.
     */
    public void setFacetItems(List<FacetItem> facetItems) {
        FacetItems = facetItems;
    }

    public void setSearchOrigin(SearchOriginType searchOrigin) {
        SearchOrigin = searchOrigin;
    }
}
