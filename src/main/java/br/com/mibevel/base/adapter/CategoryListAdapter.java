/*
 * Fills the home strip of round category items from item_category_circle. Each item shows either a
 * remote image or the icon string drawn as text in a colored circle. Unlike the other category
 * adapters, it takes no listener: a tap itself opens CategoryActivity for subcategories or for a
 * redirect, and on the redirect path it reports the click to ExternalApis first. The holder reads
 * the store theme once, when it is created, so the circle's text color comes from the theme at
 * that moment.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.CategoryActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.CircularTextView;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Category;
import br.com.mibevel.service.singleton.StoreTheme;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home strip of categories: a round icon over the name. An icon that is not an image URL (such as
 * the "+" of the "more categories" entry) is drawn as text in a circle.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.Holder> {

    private final Context context;
    private final List<Category> categories;

    public CategoryListAdapter(Context context, List<Category> categories) {
        this.context = context;
        // A null list becomes empty, so the strip shows nothing.
        this.categories = categories != null ? categories : new ArrayList<Category>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_circle, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Category category = categories.get(position);

        holder.name.setText(category.getName());

        String icon = category.getIcon();
        if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            Glide.with(context).load(icon).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            // A null icon shows an empty circle. trim drops any spaces around the symbol before it
            // is drawn.
            holder.text.setText(icon == null ? "" : icon.trim());
        }

        // Same rule as the category screen: children open a subcategory list, otherwise the
        // redirect is followed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Children take priority over a redirect. A category with neither does nothing on
                // tap. The analytics call is made only on the redirect path, with null as its
                // second argument.
                if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {
                    CategoryActivity.startSubCategories(context, category);
                } else if (category.getRedirect() != null) {
                    ExternalApis.INSTANCE.sendCategoryClick(category.getName(), null);
                    CategoryActivity.startRedirect(context, category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final CircleImageView image;
        private final CircularTextView text;
        private final TextView name;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.category_circle_image);
            text = view.findViewById(R.id.category_circle_text);
            name = view.findViewById(R.id.category_circle_name);

            // These colors are set once per holder, not per bind, since they do not depend on the
            // category.
            text.setSolidColor(R.color.category_circle_background);
            text.setTextColor(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        }
    }
}
