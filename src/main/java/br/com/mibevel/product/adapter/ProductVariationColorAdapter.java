/*
 * Binds a caller-owned list of color options to grid cells, each showing a name, an image and a
 * check box, and turns a tap into a single selection. An item counts as selectable only when its
 * enabled flag equals showEnable, so showEnable flips which items respond. A tap clears every
 * checked flag in the shared list and sets the tapped one. It then tells the listener the name,
 * then the object, and finally rebinds all rows.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationColor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ProductVariationColorAdapter extends RecyclerView.Adapter<ProductVariationColorAdapter.Holder> {
    private Context context;
    private List<MibevelProductVariationColor.Color> colors;
    private ProductVariationColorListener listener;
    private boolean showEnable;
    private int valor;

    public interface ProductVariationColorListener {
        void changeOption(String option);
        void changeOptionClass(MibevelProductVariationColor.Color option);
    }

    public ProductVariationColorAdapter(Context context, ProductVariationColorListener listener, List<MibevelProductVariationColor.Color> colors, boolean showEnable) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
        this.showEnable = showEnable;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_product_variation_color, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Recycling is turned off because the disabled styling below is only ever applied, never
        // reset. A reused holder would otherwise carry the dimmed state into another color.
        holder.setIsRecyclable(false);

        final MibevelProductVariationColor.Color color = colors.get(position);

        holder.name.setText(color.name);
        // A check shows only on selectable items. With showEnable true, a color that is checked
        // but has enabled false is drawn unchecked.
        holder.check.setChecked(color.checked && showEnable == color.enabled);
        // Hidden first and made visible again only for non-selectable items, so the bound state is
        // rebuilt from scratch.
        holder.image_unavailable.setVisibility(View.GONE);
        if (color.enabled == !showEnable) {
            holder.name.setEnabled(false);
            holder.image.setEnabled(false);
            holder.image_unavailable.setVisibility(View.VISIBLE);
            holder.check.setEnabled(false);
        }

        // Glide is skipped entirely when there is no image URL, so the placeholder is not applied
        // either.
        if (color.image != null) {
            Glide.with(context)
                    .load(color.image)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder).fitCenter().centerInside())
                    .into(holder.image);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same selectable test as the binding; taps on any other item are
                // ignored.
                if (color.enabled == showEnable) {
                    //Deselect items
                    for (int i = 0; i < colors.size(); i++) {
                        colors.get(i).checked = false;
                    }

                    color.checked = true;
                    listener.changeOption(color.name);
                    listener.changeOptionClass(color);
                    // A full refresh is needed because every row's checked flag may have changed.
                    notifyDataSetChanged();
                }
            }
        });

        //Disabled style
        if (color.enabled == false) {
            holder.itemView.setAlpha(0.4f);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView image_unavailable;
        private TextView name;
        private CheckBox check;


        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.adapter_product_variation_color_image);
            check = view.findViewById(R.id.adapter_product_variation_color_check);
            name = view.findViewById(R.id.adapter_product_variation_color_text);
            image_unavailable = view.findViewById(R.id.adapter_product_variation_color_unavailable);
        }

    }
}
