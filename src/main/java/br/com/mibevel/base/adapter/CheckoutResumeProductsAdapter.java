/*
 * Previews up to three cart items on the checkout resume. When the cart holds more, it adds one
 * footer row that counts all the items. Items bind into MibevelCartProductView with their gift
 * flag. The footer's tap asks the IntentForResumeProductsActivity for an intent, adds every item
 * as JSON and starts that activity. The view type comes from the position alone: positions below
 * the preview count are items, and the one after them is the footer.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.model.CartItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout resume products of a single-seller cart. The first few items are shown in full; when
 * there are more, a footer opens the complete list on the resume products screen.
 */
public class CheckoutResumeProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of items shown before the footer. Changing it changes both getItemCount and
     * getItemViewType.
     */
    private static final int PREVIEW_SIZE = 3;
    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    private final Context context;
    private final List<CartItem> items;
    private final IntentForResumeProductsActivity intentProvider;

    public CheckoutResumeProductsAdapter(Context context, List<CartItem> items, IntentForResumeProductsActivity intentProvider) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<CartItem>();
        this.intentProvider = intentProvider;
    }

    private int getShownItemCount() {
        return Math.min(PREVIEW_SIZE, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five items, the shown count is 3, so positions 0 to 2 are items and
        // position 3 is the footer.
        return position < getShownItemCount() ? ITEM : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER) {
            return new Footer(inflater.inflate(R.layout.item_checkout_resume_products_footer, parent, false));
        }
        return new Holder(inflater.inflate(R.layout.item_checkout_resume_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Holder) {
            CartItem item = items.get(position);
            ((Holder) holder).product.setCartProduct(item, item.isGift());
            return;
        }

        ((Footer) holder).text.setText(context.getResources().getQuantityString(R.plurals.checkout_resume_see_all_products, items.size(), items.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the by-seller list: the items as JSON.
                Intent intent = intentProvider.intentForResumeProductsActivity();
                // Every item goes into the extra, including those already previewed. The intent is
                // built only on tap, so the provider is not called while binding.
                intent.putExtra("CartItems", new Gson().toJson(items));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        int shown = getShownItemCount();
        // The footer is added only when the items exceed the preview. Three items give 3 rows,
        // four give 4 (three items and the footer), and none give 0.
        return items.size() > shown ? shown + 1 : shown;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final MibevelCartProductView product;

        public Holder(View view) {
            super(view);
            product = view.findViewById(R.id.checkout_resume_product_view);
        }
    }

    public static class Footer extends RecyclerView.ViewHolder {

        private final TextView text;

        public Footer(View view) {
            super(view);
            text = view.findViewById(R.id.checkout_resume_products_see_all);
        }
    }

    public interface IntentForResumeProductsActivity {
        Intent intentForResumeProductsActivity();
    }
}
