package br.com.mibevel.product.helper;

import androidx.annotation.Nullable;

import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Sku;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of one variation (for example "Red" of "Cor") in the tree of a product's skus: the
 * children are the values of the next variation that exist under it. A node keeps the sku that
 * created it, and starts disabled until its builder finds stock for it.
 */
public class ProductVariationTree {

    private final String name;
    private final OrderVariation type;
    private ProductVariationTree parent;
    private final List<ProductVariationTree> nodes = new ArrayList<>();
    private Sku sku;
    private int skuPosition;
    private boolean enabled = false;

    public ProductVariationTree(String name, OrderVariation type) {
        this.name = name;
        this.type = type;
    }

    /**
     * An empty root, until the tree is built.
     */
    public static ProductVariationTree create() {
        return new ProductVariationTree("root", new OrderVariation());
    }

    public String getName() {
        return name;
    }

    public OrderVariation getType() {
        return type;
    }

    public ProductVariationTree getParent() {
        return parent;
    }

    public void setParent(ProductVariationTree parent) {
        this.parent = parent;
    }

    public void addNode(ProductVariationTree node) {
        nodes.add(node);
    }

    /**
     * The child with this value, or null when there is none.
     */
    @Nullable
    public ProductVariationTree getNode(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ProductVariationTree node : nodes) {
            if (name.equals(node.getName())) {
                return node;
            }
        }
        return null;
    }

    public ProductVariationTree getNode(int index) {
        return nodes.get(index);
    }

    public int getChildsSize() {
        return nodes.size();
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public int getSkuPosition() {
        return skuPosition;
    }

    public void setSkuPosition(int skuPosition) {
        this.skuPosition = skuPosition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
