package br.com.mibevel.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;

import java.util.List;

/**
 * Vertical list of option names, one checkable row each. Like the color and size adapters, it
 * writes the checked flags into the widget's own list.
 */
public class ProductVariationDefaultAdapter extends RecyclerView.Adapter<ProductVariationDefaultAdapter.Holder> {
    private List<MibevelProductVariationDefault.Option> options;
    private ProductVariationDefaultListener listener;
    private boolean showEnable;

    public interface ProductVariationDefaultListener {
        void changeOption(String option);
        void changeOptionsClass(MibevelProductVariationDefault.Option option);
    }

    public ProductVariationDefaultAdapter(Context context, ProductVariationDefaultListener listener, List<MibevelProductVariationDefault.Option> options, boolean showEnable) {
        this.options = options;
        this.listener = listener;
        this.showEnable = showEnable;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_product_variation_default, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Not recycled, as in the sibling adapters: binding only ever disables and dims.
        holder.setIsRecyclable(false);

        final MibevelProductVariationDefault.Option option = options.get(position);
        holder.check.setText(option.name);
        // Only options whose enabled state equals showEnable can be picked or shown as checked.
        holder.check.setEnabled(option.enabled == showEnable);
        holder.check.setChecked(option.checked && showEnable == option.enabled);
        // The row takes the clicks, so the box never toggles by itself.
        holder.check.setClickable(false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (option.enabled == showEnable) {
                    for (int i = 0; i < options.size(); i++) {
                        options.get(i).checked = false;
                    }

                    option.checked = true;
                    listener.changeOption(option.name);
                    listener.changeOptionsClass(option);
                    notifyDataSetChanged();
                }
            }
        });

        if (!option.enabled) {
            holder.itemView.setAlpha(0.4f);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private CheckBox check;

        public Holder(View view) {
            super(view);
            check = view.findViewById(R.id.adapter_product_variation_default_check);
        }
    }
}
