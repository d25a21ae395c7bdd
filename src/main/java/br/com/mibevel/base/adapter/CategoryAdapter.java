/*
 * Binds a list of Category objects into item_category rows. The type passed at construction
 * decides the kind of row: top-level rows show a remote icon, and subcategory rows show none. Each
 * bind fills the name, sets the icon's visibility and shows the chevron when the category has
 * children. Taps go to the CategoryListListener, which decides what a tap opens.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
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
 * Category tree as a plain list. Top-level rows show the category icon; subcategory rows are
 * text only. A chevron marks rows that open further subcategories.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    /**
     * Passed as the constructor's type. Only TYPE_CATEGORY lets icons load; any other value
     * behaves like a subcategory list.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_SUBCATEGORY = 1;

    private final Context context;
    private final CategoryListListener listener;
    private final List<Category> categories;
    private final int type;

    public CategoryAdapter(Context context, CategoryListListener listener, List<Category> categories, int type) {
        this.context = context;
        this.listener = listener;
        // The given list is kept by reference, not copied. A null list becomes an empty one, so
        // getItemCount returns 0 instead of throwing.
        this.categories = categories != null ? categories : new ArrayList<Category>();
        this.type = type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Category category = categories.get(position);

        holder.name.setText(category.getName());

        // Icons are image URLs; anything else (or a subcategory row) shows no icon.
        String icon = category.getIcon();
        // startsWith("http") admits both http and https URLs. Visibility is set on every bind
        // because holders are recycled between rows that may differ.
        if (type == TYPE_CATEGORY && !TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(context).load(icon).into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        boolean hasChildren = category.getSubCategories() != null && category.getSubCategories().size() > 0;
        // INVISIBLE rather than GONE keeps the chevron's space, so rows with and without children
        // lay out the name the same way.
        holder.arrow.setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView name;
        private final View arrow;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.category_item_icon);
            name = view.findViewById(R.id.category_item_name);
            arrow = view.findViewById(R.id.category_item_arrow);
        }
    }

    public interface CategoryListListener {
        void clickItem(Category cat);
    }
}
