/*
 * Shows top-level categories as grid cards from item_category_grid, each with its name and an
 * image loaded from the category's icon URL. Binding fills the card and sets a click handler. The
 * CategoryListListener receives the tapped category and decides what happens next.
 */
package br.com.mibevel.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.Category;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level categories as grid cards: the icon image above the name.
 */
public class CategoryAdapterNew extends RecyclerView.Adapter<CategoryAdapterNew.Holder> {

    private final List<Category> categories;
    private final CategoryListListener listener;

    public CategoryAdapterNew(List<Category> categories, CategoryListListener listener) {
        // A null list becomes an empty one, so the grid shows no cards. A non-null list is kept by
        // reference, so callers that change it must notify the adapter.
        this.categories = categories != null ? categories : new ArrayList<Category>();
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Category category = categories.get(position);

        holder.name.setText(category.getName());

        // Without an image URL the view is cleared, so a recycled card shows no stale image.
        if (!TextUtils.isEmpty(category.getIcon()) && category.getIcon().startsWith("http")) {
            // Glide.with(view) ties the request to that view, so binding a recycled card replaces
            // any load still pending for its previous category.
            Glide.with(holder.image).load(category.getIcon()).into(holder.image);
        } else {
            Glide.with(holder.image).clear(holder.image);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is set again on each bind and captures the category bound at this
                // position, so a recycled card reports its current category, not an earlier one.
                listener.clickItem(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView name;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.category_grid_image);
            name = view.findViewById(R.id.category_grid_name);
        }
    }

    public interface CategoryListListener {
        void clickItem(Category cat);
    }
}
