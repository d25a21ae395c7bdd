/*
 * Color picker view for one product variation, showing its colors in a four-column grid through
 * ProductVariationColorAdapter and reporting choices to a ListenerSimple along with its
 * variationOffset. The colors list is created once and shared with the adapter, so updateList and
 * setSelected edit it in place and then notify the adapter. updateList sorts the trees by name,
 * drops consecutive duplicate names, attaches image URLs, and may auto-select the only available
 * color. A tap in the adapter arrives through changeOption, which stores the name and forwards it
 * under key 2.
 */
package br.com.mibevel.product.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.adapter.ProductVariationColorAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.service.singleton.StoreConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MibevelProductVariationColor extends RelativeLayout implements ProductVariationColorAdapter.ProductVariationColorListener, MibevelProductVariation {

    public static final String TYPE = "cor";
    private View view;
    private RecyclerView recyclerView;
    private OrderVariation variation;
    private Context context;
    private ArrayList<Color> colors;
    private String selected;
    private MibevelProductVariation.ListenerSimple listener;
    private int variationOffset;
    /**
     * Used only as the image key prefix, and only when updateList receives an images map.
     */
    private String realProductId = "";
    private boolean showEnable;
    private boolean version23_2;

    /**
     * The adapter and updateList both flip checked and enabled. The name doubles as the match key
     * for setSelected and as part of the image lookup key.
     */
    public class Color {
        public boolean checked = false;
        public boolean enabled = true;
        public String name;
        public String image;
    }

    public MibevelProductVariationColor(Context context,
                                       String realProductId,
                                       OrderVariation variation,
                                       MibevelProductVariation.ListenerSimple listener,
                                       int variationOffset,
                                       boolean showEnable,
                                       boolean version23_2,
                                       boolean isLast) {

        super(context);

        this.realProductId = realProductId;
        this.variation = variation;
        this.context = context;
        this.colors = new ArrayList<>();
        this.selected = "";

        this.listener = listener;
        this.variationOffset = variationOffset;
        this.showEnable = showEnable;
        this.version23_2 = version23_2;

        init(isLast);
    }

    /**
     * isLast matters only for the older layout, where it hides or shows the separator; the
     * version23_2 layout has no separator to toggle.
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

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new ProductVariationColorAdapter(context, this, colors, showEnable));

        // The title is filled from the format string with the variation's name.
        title.setText(getResources().getString(R.string.format_choose_something, variation.getName()));
        recyclerView.clearFocus();
    }

    @Nullable
    @Override
    public OrderVariation getType() {
        return variation;
    }

    /**
     * Does nothing, because the adapter calls changeOption first, and changeOption already stores
     * and reports the selection.
     */
    @Override
    public void changeOptionClass(Color option) {
    }

    @Override
    public void changeOption(String option) {
        selected = option;
        HashMap<Integer, String> args = new HashMap<>();
        // Key 2 marks a color choice; the default picker uses key 0 for its choices.
        args.put(2, option);

        listener.updateSelection(this.variationOffset, args);
    }

    @Override
    public void setSelected(String option) {
        // Stored even when no color matches, so getSelected can return a name that is not in the
        // list.
        selected = option;
        if (colors == null) {
            return;
        }

        // Clears each checked row and checks the row whose name equals option exactly, with
        // case-sensitive matching. Only rows that change are notified, and a null or empty option
        // just clears the selection.
        for (int x = 0; x < colors.size(); x++) {
            if (colors.get(x).checked) {
                colors.get(x).checked = false;
                recyclerView.getAdapter().notifyItemChanged(x);
            }

            if (option != null && !option.isEmpty() && option.compareTo(colors.get(x).name) == 0) {
                colors.get(x).checked = true;
                recyclerView.getAdapter().notifyItemChanged(x);
            }
        }

        // Passes null rather than an option map, unlike changeOption.
        listener.updateSelection(variationOffset, null);
    }

    @Override
    public String getSelected() {
        return selected;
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
        view.setBackgroundColor(android.graphics.Color.rgb(colorValue, colorValue, colorValue));
        colors.clear();

        // Sorts the caller's array in place. Nulls are moved to the end, and names are compared in
        // lowercase, which places equal names next to each other for the dedup step below.
        Arrays.sort(productVariationTrees, new Comparator<ProductVariationTree>() {
            @Override
            public int compare(ProductVariationTree productVariationTree, ProductVariationTree productVariationSibling) {
                if (productVariationSibling == null) {
                    return -1;
                }
                if (productVariationTree == null) {
                    return 1;
                }
                return productVariationTree.getName().toLowerCase().compareTo(productVariationSibling.getName().toLowerCase());
            }
        });

        // When an images map is given, keys are realProductId plus "-" plus the lowercase name, so
        // id "10" and color "Azul" look up "10-azul". Otherwise the store config map is keyed by
        // the lowercase name alone, or an empty map is used when that config is absent.
        String imagePrefix = "";
        Map<String, String> imagesList;
        if (images != null) {
            imagePrefix = realProductId + "-";
            imagesList = images;
        } else if (StoreConfig.getObjectAny(ConfigurationEnum.productVariationColorImages) == null) {
            imagesList = new HashMap<>();
        } else {
            imagesList = StoreConfig.getJsonAsMap(ConfigurationEnum.productVariationColorImages);
        }

        ProductVariationTree variationControl = null;
        Color selectedOption = null;
        int countAvailables = 0;

        for (int j = 0; j < productVariationTrees.length; ++j) {
            // A color is created only when its name differs from the last kept entry, so sorted
            // duplicates collapse to the first. The check is case-sensitive, so "Red" and "red"
            // both survive.
            if (productVariationTrees[j] != null && (variationControl == null || !variationControl.getName().equals(productVariationTrees[j].getName()))) {
                variationControl = productVariationTrees[j];
                Color color = new Color();
                color.name = productVariationTrees[j].getName();
                // A color is enabled only when the whole picker is enabled and its tree entry is
                // enabled too.
                color.enabled = enabled && productVariationTrees[j].isEnabled();
                color.image = imagesList.get(imagePrefix + color.name.toLowerCase());

                colors.add(color);

                // Counts the selectable colors and remembers the last one, for the auto-selection
                // below.
                if (color.enabled == showEnable) {
                    selectedOption = color;
                    countAvailables++;
                }
            }
        }

        // Counts every distinct color, selectable or not. With invisibleOnlyOne true and one
        // color, the view is hidden.
        if(invisibleOnlyOne && colors.size() == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        // Auto-selects only when exactly one color is selectable and the picker is either
        // mandatory or was just hidden. For example, an optional picker hidden with one color
        // still selects that color. A count of 1 guarantees that selectedOption is non-null in the
        // else branch.
        if((!mandatory && getVisibility() != GONE) || countAvailables != 1) {
            selected = "";
        } else {
            selectedOption.checked = true;
            selected = selectedOption.name;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
        // Returns true exactly when a color was auto-selected above.
        return !selected.isEmpty();
    }

}
