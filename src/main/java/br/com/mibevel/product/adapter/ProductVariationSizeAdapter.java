/*
 * Binds a caller-owned list of size options to check-box cells and turns a tap into a single
 * selection. Each cell's background is styled by its state and by the store theme's format and
 * primary color. A size counts as selectable when its enabled flag equals showEnable. A tap clears
 * every checked flag, sets the tapped one, tells the listener the name and then the object, and
 * rebinds every row, which recomputes all backgrounds.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.widget.MibevelCheckBox;

import java.util.List;

public class ProductVariationSizeAdapter extends RecyclerView.Adapter<ProductVariationSizeAdapter.Holder> {
    private Context context;
    private List<MibevelProductVariationSize.Size> sizes;
    private ProductVariationSizeListener listener;
    private boolean showEnable;

    public interface ProductVariationSizeListener {
        void changeOption(String option);
        void changeOptionsClass(MibevelProductVariationSize.Size option);
    }

    public ProductVariationSizeAdapter(Context context, ProductVariationSizeListener listener, List<MibevelProductVariationSize.Size> sizes, boolean showEnable) {
        this.context = context;
        this.sizes = sizes;
        this.listener = listener;
        this.showEnable = showEnable;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_product_variation_size, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Recycling is turned off so the alpha set below is not inherited by another size bound to
        // this holder.
        holder.setIsRecyclable(false);

        final MibevelProductVariationSize.Size size = sizes.get(position);
        holder.check.setText(size.name);
        holder.check.setEnabled(size.enabled == showEnable);
        // A checked size shows as checked only while it is selectable.
        holder.check.setChecked(size.checked && showEnable == size.enabled);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (size.enabled == showEnable) {
                    for (int i = 0; i < sizes.size(); i++) {
                        sizes.get(i).checked = false;
                    }

                    size.checked = true;
                    listener.changeOption(size.name);
                    listener.changeOptionsClass(size);
                    notifyDataSetChanged();
                }
            }
        });

        //Disabled style
        if (size.enabled == false && !showEnable) {
            holder.itemView.setAlpha(0.4f);
        }

        Drawable background;
        // The theme format picks the outline drawable: SQUARED gets the flat border, and any other
        // format gets the rounded one.
        UIFormat format = StoreTheme.getInstance().getUIFormat();
        if(format == UIFormat.SQUARED){
            background = ContextCompat.getDrawable(context, R.drawable.border_flat_button);
        }else{
            background = ContextCompat.getDrawable(context, R.drawable.border_radius_button);
        }

        // There are three states. Non-selectable sizes get one fixed tint and selectable unchecked
        // sizes another. The checked size swaps to the filled drawable of the same shape, tinted
        // with the theme's primary button color.
        if(size.enabled == !showEnable){
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            background.mutate().setColorFilter(Color.parseColor("#777d7d7f"), PorterDuff.Mode.SRC_IN);
        }else if(!size.checked){
            background.mutate().setColorFilter(Color.parseColor("#7d7d7f"), PorterDuff.Mode.SRC_IN);
        }else{
            if(format == UIFormat.SQUARED){
                background = ContextCompat.getDrawable(context, R.drawable.flat_button);
            }else{
                background = ContextCompat.getDrawable(context, R.drawable.radius_button);
            }
            background.mutate().setColorFilter(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        }

        // Set only after all branches, because the checked branch replaces the drawable picked
        // above.
        holder.check.setBackground(background);
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private MibevelCheckBox check;

        public Holder(View view) {
            super(view);
            check = view.findViewById(R.id.adapter_product_variation_size_check);
        }
    }
}
