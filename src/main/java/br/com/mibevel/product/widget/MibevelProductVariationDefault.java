/*
 * Text-option picker for one product variation, showing its options in a vertical list through
 * ProductVariationDefaultAdapter. The options list is created once and shared with the adapter, so
 * updateList and setSelected change it in place and then notify the adapter. updateList keeps the
 * given order, merges consecutive duplicate names, and may auto-select the single available
 * option. Taps arrive through changeOption, which stores the name and forwards it under key 0;
 * setSelected marks a named option and calls the listener with a null map.
 */
package br.com.mibevel.product.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.adapter.ProductVariationDefaultAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MibevelProductVariationDefault extends RelativeLayout implements MibevelProductVariation, ProductVariationDefaultAdapter.ProductVariationDefaultListener {
    public static final String TYPE = "default";
    private View view;
    private RecyclerView recyclerView;
    private OrderVariation variation;
    private Context context;
    private List<Option> options;
    private MibevelProductVariation.ListenerSimple listener;
    private int variationOffset;
    private String selected;
    private boolean showEnable;
    private boolean version23_2;

    /**
     * The adapter and updateList set checked and enabled; the name is also the match key for
     * setSelected.
     */
    public class Option {
        public boolean checked = false;
        public boolean enabled = true;
        public String name;

        public Option(String name) {
            this.name = name;
        }
    }

    public MibevelProductVariationDefault(Context context,
                                         OrderVariation variation,
                                         MibevelProductVariation.ListenerSimple listener,
                                         int variationOffset,
                                         boolean showEnable,
                                         boolean version23_2,
                                         boolean isLast){
        super(context);

        this.variation = variation;
        this.context = context;
        this.options = new ArrayList<>();

        this.listener = listener;
        this.variationOffset = variationOffset;
        this.selected = "";
        this.showEnable = showEnable;
        this.version23_2 = version23_2;

        init(isLast);
    }

    /**
     * isLast only toggles the separator in the older layout; the version23_2 layout is used as
     * inflated.
     */
    private void init(boolean isLast) {
        if(version23_2){
            view = inflate(context, R.layout.widget_product_variation_2, this);
        } else {
            view = inflate(context, R.layout.widget_product_variation, this);
            if(isLast) view.findViewById(R.id.product_separator).setVisibility(View.GONE);
            else view.findViewById(R.id.product_separator).setVisibility(View.VISIBLE);
        }

        TextView title = view.findViewById(R.id.widget_product_variation_title);
        recyclerView = view.findViewById(R.id.widget_product_variation_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new ProductVariationDefaultAdapter(context, this, options, showEnable));

        title.setText(getResources().getString(R.string.format_choose_something, variation.getName()));
    }

    @Override
    public void setSelected(String option) {
        this.selected = option;
        if (options == null) {
            return;
        }

        // Clears each checked row and checks the row whose name equals option exactly, with
        // case-sensitive matching. Only rows that change are notified, and a null or empty option
        // leaves nothing checked.
        for (int x = 0; x < options.size(); x++) {
            if (options.get(x).checked) {
                options.get(x).checked = false;
                recyclerView.getAdapter().notifyItemChanged(x);
            }

            if (option != null && !option.isEmpty() && option.compareTo(options.get(x).name) == 0) {
                options.get(x).checked = true;
                recyclerView.getAdapter().notifyItemChanged(x);
            }
        }

        // Passes null rather than an option map, unlike changeOption.
        listener.updateSelection(this.variationOffset, null);
    }

    @Override
    public String getSelected() {
        return selected;
    }

    @Nullable
    @Override
    public OrderVariation getType() {
        return variation;
    }

    @Override
    public boolean updateList(ProductVariationTree[] productVariationTrees,
                              boolean enabled,
                              boolean invisibleOnlyOne,
                              boolean mandatory,
                              Map<String, String> images) {

        // A disabled picker gets a background of 237 on every RGB channel; an enabled one gets
        // 255.
        int colorValue = 237;
        if (enabled) {
            colorValue = 255;
        }
        view.setBackgroundColor(Color.rgb(colorValue, colorValue, colorValue));
        options.clear();

        ProductVariationTree variationControl = null;
        Option selectedOption = null;
        int countAvailables = 0;

        // The array is not sorted here, so only adjacent equal names merge. The input A, B, A
        // yields three options.
        for (int k = 0; k < productVariationTrees.length; k++) {
            if (productVariationTrees[k] != null) {
                if (variationControl == null || !variationControl.getName().equals(productVariationTrees[k].getName())) {
                    variationControl = productVariationTrees[k];
                    Option option = new Option(productVariationTrees[k].getName());
                    // An option is enabled only when both the picker and its tree entry are
                    // enabled.
                    option.enabled = enabled && productVariationTrees[k].isEnabled();
                    options.add(option);

                    // Counts the options that are selectable under the showEnable rule and keeps
                    // the last one for auto-selection.
                    if (option.enabled == showEnable) {
                        selectedOption = option;
                        countAvailables++;
                    }
                }
            }
        }

        // Hides the picker when it would show a single option.
        if(invisibleOnlyOne && options.size() == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        // Selects automatically only when exactly one option is selectable and the picker is
        // mandatory or hidden. A count of 1 guarantees that selectedOption is set in the else
        // branch.
        if((!mandatory && getVisibility() != GONE) || countAvailables != 1) {
            selected = "";
        } else {
            selectedOption.checked = true;
            selected = selectedOption.name;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
        return !selected.isEmpty();
    }

    @Override
    public void changeOption(String option) {
        selected = option;
        HashMap<Integer, String> args = new HashMap<>();
        // Key 0 marks a default-picker choice, where the color picker uses key 2.
        args.put(0, option);

        listener.updateSelection(this.variationOffset, args);
    }

    /**
     * Does nothing; selection state is kept through changeOption.
     */
    @Override
    public void changeOptionsClass(Option option) {}

    /**
     * Returns the live list shared with the adapter rather than a copy; edits made through it
     * reach the view only after the adapter is notified.
     */
    public List<Option> getOptions() {
        return options;
    }
}
