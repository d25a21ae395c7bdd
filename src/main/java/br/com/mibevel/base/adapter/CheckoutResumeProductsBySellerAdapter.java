/*
 * Builds one card per seller for the checkout resume from item_checkout_resume_seller_products.
 * Each card has a title, a MibevelFreightProductsPreview of the seller's products and the
 * formatted price of its selected freight. The see-all link passes the card's title and the
 * seller's full product list to the Listener, which opens the complete list.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.MibevelFreightProductsPreview;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySellerV2;
import br.com.mibevel.utils.ui.formatter.FreightFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout resume products of a cart with several sellers: one card per seller with a preview of
 * its products and freight price. The full list of a seller opens through the listener.
 */
public class CheckoutResumeProductsBySellerAdapter extends RecyclerView.Adapter<CheckoutResumeProductsBySellerAdapter.Holder> {

    private final List<FreightBySellerV2> sellers;
    private final Listener listener;

    public CheckoutResumeProductsBySellerAdapter(List<FreightBySellerV2> sellers, Listener listener) {
        // A null list becomes empty. Otherwise the list is kept by reference, not copied.
        this.sellers = sellers != null ? sellers : new ArrayList<FreightBySellerV2>();
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkout_resume_seller_products, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FreightBySellerV2 seller = sellers.get(position);
        Context context = holder.itemView.getContext();

        // A null or empty seller name falls back to the generic products title. The same string is
        // captured for the see-all call, so the full list opens under the card's title.
        final String title = TextUtils.isEmpty(seller.getSellerName())
                ? context.getString(R.string.checkout_resume_products_title)
                : context.getString(R.string.checkout_resume_products_by_seller_title, seller.getSellerName());
        holder.title.setText(title);

        holder.products.setProducts(seller.getProducts());

        Freight freight = seller.getSelected();
        // With no selected freight, the preview is given null instead of a formatted price.
        holder.products.setFreightPrice(freight == null ? null
                : FreightFormatter.INSTANCE.formatFreightPriceForList(context, freight, freight.getSelectedDeliveryWindows()));

        // The click handler is replaced on every bind, so a recycled card opens the products of
        // the seller now bound to it.
        holder.products.setSeeAllProducts(context.getString(R.string.label_see_all_products_of_delivery), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openProductList(title, seller.getProducts());
            }
        });
    }

    @Override
    public int getItemCount() {
        return sellers.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final MibevelFreightProductsPreview products;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.checkout_resume_seller_products_title);
            products = view.findViewById(R.id.checkout_resume_seller_products_preview);
        }
    }

    public interface Listener {
        /**
         * This adapter passes the card's title, built from string resources, together with the
         * seller's product list from getProducts.
         */
        void openProductList(@Nullable String title, @NonNull List<? extends CartItem> cartItems);
    }
}
