package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /search/related, also describing the related products block of a product page.
 */
public class RelatedProductRequest {

    @Expose
    @SerializedName("ProductId")
    private Integer ProductId;

    @Expose
    @SerializedName("Title")
    private String Title;

    /**
     * Shows the block with the compact grid.
     */
    @Expose
    @SerializedName("IsResumed")
    private boolean IsResumed;

    public RelatedProductRequest(Integer productId, String title, boolean isResumed) {
        ProductId = productId;
        Title = title;
        IsResumed = isResumed;
    }

    public Integer getProductId() {
        return ProductId;
    }

    public String getTitle() {
        return Title;
    }

    public boolean getIsResumed() {
        return IsResumed;
    }
}
