/*
 * Builds a size picker for one product variation: a titled four-column grid whose
 * ProductVariationSizeAdapter gets the sizes list. updateList refills that list from the tree
 * nodes of the current step and may pick the only available size by itself. A tap comes back
 * through changeOption, which sends the name to the listener under key 1 with this picker's
 * variationOffset. setSelected checks a size by name without a tap and reports a null map.
 * selected holds the chosen name and is empty when there is none.
 */
package br.com.mibevel.product.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.adapter.ProductVariationSizeAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Size variation picker: a grid of size buttons in the given order (sizes such as P, M, G have no
 * alphabetical order).
 */
public class MibevelProductVariationSize extends RelativeLayout implements MibevelProductVariation, ProductVariationSizeAdapter.ProductVariationSizeListener {
    private View view;
    private RecyclerView recyclerView;
    private OrderVariation variation;
    private Context context;
    /**
     * Given to the adapter in init and refilled in place by updateList.
     */
    private List<Size> sizes;
    private MibevelProductVariation.ListenerSimple listener;
    /**
     * Identifies this picker to the listener in each updateSelection call.
     */
    private int variationOffset;
    private String selected;
    /**
     * In updateList, the sizes whose enabled flag equals this value count as available.
     */
    private boolean showEnable;
    private boolean version23_2;

    /**
     * Enabled starts true and checked starts false until updateList or a selection sets them.
     */
    public class Size {
        public boolean checked = false;
        public boolean enabled = true;
        public String name;

        public Size(String name) {
            this.name = name;
        }
    }

    public MibevelProductVariationSize(Context context,
                                      OrderVariation variation,
                                      MibevelProductVariation.ListenerSimple listener,
                                      int variationOffset,
                                      boolean showEnable,
                                      boolean version23_2,
                                      boolean isLast) {
        super(context);

        this.variation = variation;
        this.context = context;
        this.sizes = new ArrayList<>();

        this.listener = listener;
        this.variationOffset = variationOffset;
        this.selected = "";
        this.showEnable = showEnable;
        this.version23_2 = version23_2;

        init(isLast);
    }

    private void init(boolean isLast) {
        // Same layouts as the other pickers; only the older one has a separator.
        if (version23_2) {
            view = inflate(context, R.layout.widget_product_variation_2, this);
        } else {
            view = inflate(context, R.layout.widget_product_variation, this);
            if (isLast) view.findViewById(R.id.product_separator).setVisibility(View.GONE);
            else view.findViewById(R.id.product_separator).setVisibility(View.VISIBLE);
        }

        TextView title = view.findViewById(R.id.widget_product_variation_title);
        recyclerView = view.findViewById(R.id.widget_product_variation_view);
        recyclerView.setHasFixedSize(true);

        // Four sizes per row. Nested scrolling is off so the enclosing screen does the scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new ProductVariationSizeAdapter(context, this, sizes, showEnable));

        title.setText(getResources().getString(R.string.format_choose_something, variation.getName()));
    }

    @Override
    public String getSelected() {
        return selected;
    }

    /**
     * Checks only the size with exactly this name; a null or empty option unchecks all. The
     * listener then gets a null map, as with the other pickers.
     */
    @Override
    public void setSelected(String option) {
        selected = option;
        if (sizes == null) {
            return;
        }

        // Unchecks every checked size, then checks the match. With P, M, G and option "M", only
        // index 1 ends checked, and each index that changed is notified.
        for (int x = 0; x < sizes.size(); x++) {
            if (sizes.get(x).checked) {
                sizes.get(x).checked = false;
                recyclerView.getAdapter().notifyItemChanged(x);
            }

            if (option != null && !option.isEmpty() && option.compareTo(sizes.get(x).name) == 0) {
                sizes.get(x).checked = true;
                recyclerView.getAdapter().notifyItemChanged(x);
            }
        }

        // Always a null map here, while changeOption passes the chosen name.
        listener.updateSelection(variationOffset, null);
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

        // White when enabled, light grey (237) otherwise, as in the other pickers.
        int colorValue = 237;
        if (enabled) {
            colorValue = 255;
        }
        view.setBackgroundColor(Color.rgb(colorValue, colorValue, colorValue));
        // Rebuilt from scratch on each call, so old checked flags are lost and selected is always
        // reassigned below.
        sizes.clear();

        ProductVariationTree variationControl = null;
        Size selectedOption = null;
        int countAvailables = 0;

        // Keeps the given order, dropping only a name repeated right after itself.
        for (ProductVariationTree node : productVariationTrees) {
            // Skips null nodes and compares each name only with the last kept one: the names M, M,
            // G, M give M, G, M.
            if (node != null && (variationControl == null || !variationControl.getName().equals(node.getName()))) {
                variationControl = node;
                Size size = new Size(node.getName());
                // A size is enabled only when both the picker and its node are.
                size.enabled = enabled && node.isEnabled();
                sizes.add(size);

                // When showEnable is false, the disabled sizes are the ones counted;
                // selectedOption ends as the last size counted.
                if (size.enabled == showEnable) {
                    selectedOption = size;
                    countAvailables++;
                }
            }
        }

        // Hidden only when invisibleOnlyOne is set and a single size remains.
        if (invisibleOnlyOne && sizes.size() == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        // Picks by itself only the single size that can be picked, when a pick is mandatory or the
        // picker is hidden.
        if ((!mandatory && getVisibility() != GONE) || countAvailables != 1) {
            selected = "";
        } else {
            // Example: mandatory, with P available and M not, gives countAvailables 1, so P is
            // checked and selected becomes P. A count of 1 means selectedOption is not null here.
            selectedOption.checked = true;
            selected = selectedOption.name;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
        // True only when this call picked a size with a non-empty name by itself.
        return !selected.isEmpty();
    }

    @Override
    public void changeOption(String option) {
        // Kept so that getSelected returns the tapped size.
        selected = option;
        HashMap<Integer, String> args = new HashMap<>();
        // Key 1 marks a size choice (0 default, 2 color).
        args.put(1, option);

        listener.updateSelection(variationOffset, args);
    }

    /**
     * Does nothing; only changeOption reports a size choice.
     */
    @Override
    public void changeOptionsClass(Size option) {
    }
}
