package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the shopping list calls; each call fills only the fields it needs.
 */
public class GenericParameters {

    @Expose
    @SerializedName("ClientToken")
    private String ClientToken;

    /**
     * Id of the shopping list the call acts on.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Product")
    private ProductInCart Product;

    @Expose
    @SerializedName("Quantity")
    private Integer Quantity;

    public void setClientToken(String clientToken) {
        ClientToken = clientToken;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setProduct(ProductInCart product) {
        Product = product;
    }

    public void setQuantity(Integer quantity) {
        Quantity = quantity;
    }
}
