/*
 * Shows a read-only list of cart items for the checkout resume. The list is filled once in
 * onCreate from one of two sources, chosen by the gift flag: the selected items of each gift in
 * the shared cart held by CartRepository, or a JSON array of CartItem parsed with Gson from the
 * intent. The title comes from the intent when it is non-empty and otherwise from a string
 * resource that matches the mode. The inner adapter reads the activity's items and gift flag
 * directly and binds each item to a MibevelCartProductView.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Full list of the products of the checkout resume. Reads "CartItems" (the items as JSON) and
 * "ScreenTitleExtra"; with "isGift" it lists the gifts selected in the cart instead.
 */
public class ResumeProductsActivity extends MibevelBaseActivity {

    private static final String EXTRA_CART_ITEMS = "CartItems";
    private static final String EXTRA_SCREEN_TITLE = "ScreenTitleExtra";
    private static final String EXTRA_IS_GIFT = "isGift";

    /**
     * Filled only in onCreate, before the adapter is attached, and not changed by any other method
     * here, so the adapter needs no change notifications.
     */
    private final List<CartItem> items = new ArrayList<>();
    /**
     * Read once from the intent. Besides choosing the source, it makes every row render as a gift
     * and picks the fallback title.
     */
    private boolean isGift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_products);
        setDisplayHomeAsUpEnabled(true);

        isGift = getIntent().getBooleanExtra(EXTRA_IS_GIFT, false);

        if (isGift) {
            items.addAll(getSelectedGifts());
        } else {
            // Gson returns null for a missing extra or for JSON null, and the check below turns
            // that into an empty list. The TypeToken keeps the element type, so entries become
            // CartItem objects rather than maps.
            List<CartItem> cartItems = new Gson().fromJson(getIntent().getStringExtra(EXTRA_CART_ITEMS),
                    new TypeToken<List<CartItem>>() {
                    }.getType());
            if (cartItems != null) {
                items.addAll(cartItems);
            }
        }

        // A non-empty extra wins. A null or empty one falls back to the resource for the current
        // mode.
        String title = getIntent().getStringExtra(EXTRA_SCREEN_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(isGift ? R.string.resume_products_gifts_title : R.string.checkout_resume_products_title);
        }

        RecyclerView list = findViewById(R.id.resume_products_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ProductsAdapter());
    }

    /**
     * Walks the available items of each gift in the current cart and keeps those marked selected,
     * in gift-then-item order. A missing cart or gift list gives an empty list, and a gift with a
     * null item list is skipped. Example: gift A with x (selected) and y (not), plus gift B with
     * no item list, yields [x].
     */
    private List<CartItem> getSelectedGifts() {
        List<CartItem> selected = new ArrayList<>();
        Cart cart = CartRepository.Companion.getInstance().getCart();
        if (cart == null || cart.getGifts() == null) {
            return selected;
        }

        for (Gift gift : cart.getGifts()) {
            if (gift.getAvailableItems() == null) {
                continue;
            }
            for (CartItem item : gift.getAvailableItems()) {
                if (item.isSelected()) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    private class ProductsAdapter extends RecyclerView.Adapter<ProductHolder> {

        @NonNull
        @Override
        public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkout_resume_product, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
            CartItem item = items.get(position);
            // Selected gift items are not flagged as gifts themselves.
            holder.product.setCartProduct(item, isGift || item.isGift());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ProductHolder extends RecyclerView.ViewHolder {
        final MibevelCartProductView product;

        ProductHolder(View view) {
            super(view);
            product = view.findViewById(R.id.checkout_resume_product_view);
        }
    }
}
