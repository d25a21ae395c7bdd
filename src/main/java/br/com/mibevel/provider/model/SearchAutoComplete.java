package br.com.mibevel.provider.model;

/**
 * One row of the search suggestions. Type 0 is a result (a product, or a text when product is
 * null), 1 a tip and 2 the title of the tips.
 */
public class SearchAutoComplete {

    private String name;
    private int type;
    private Product product;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
