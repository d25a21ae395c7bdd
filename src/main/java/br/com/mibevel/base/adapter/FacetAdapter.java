/*
 * Feeds an expandable filter list where each Facet is a group and its FacetItems are the children.
 * Every control the user toggles writes straight into the checked flag of the matching FacetItem,
 * and getFilter later gathers those flags across all groups. getChildrenCount and getChildView
 * must agree: groups drawn as one size grid or one radio group report a single child, while
 * check-box, star and image rows report one child per item. The size grid is a nested
 * FacetSizeAdapter that reports toggles back through checkedItem. Color images come from store
 * configuration, which is loaded on first use and then cached.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.FacetItem;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.widget.MibevelCheckBox;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetAdapter extends BaseExpandableListAdapter implements FacetSizeAdapter.FacetSizeListener {

    /**
     * Cache for getColorMap. Null means not loaded yet; once set, it is kept for the life of the
     * adapter, so later configuration changes are not picked up.
     */
    private Map<String, String> _colorMap = null;

    private Context context;
    /**
     * Shared with the caller. Selection state lives in the FacetItem objects inside this list, so
     * the same list is both what is displayed and what getFilter reads.
     */
    private List<Facet> facets;

    public FacetAdapter(Context context, List<Facet> facets) {
        this.context = context;
        this.facets = facets;
    }

    @Override
    public FacetItem getChild(int groupPosition, int childPosititon) {

        if (facets.get(groupPosition).getFacetItems() == null)
            return null;

        return this.facets.get(groupPosition).getFacetItems().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The type of the item at this position picks the row kind. For a size group only position
        // 0 is ever requested, because getChildrenCount returns 1, so the first item's type
        // decides. Every branch inflates a new view instead of reusing convertView, so no listener
        // from an earlier bind is left on it.
        final FacetItem child = getChild(groupPosition, childPosition);

        // Evaluation (star rating) item
        if (child.getType() == 12) {

            return createEvaluationView(child, parent);
        }

        // Size item
        if (child.getType() == 9) {

            return createSizeView(groupPosition, parent);
        }

        // Item with image
        if (child.getType() == 8) {

            return createStampedProductView(child, parent);
        }

        // For plain items, multiselect groups get one check box per child. Otherwise the whole
        // group becomes one radio group built from groupPosition, which matches the single child
        // counted for it.
        if (facets.get(groupPosition).isMultiselector()) {

            return createCheckView(child, parent);
        }

        return createRadioView(groupPosition, parent);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Facet group = getGroup(groupPosition);

        if (convertView == null) {

            LayoutInflater infalInflater = LayoutInflater.from(this.context);

            convertView = infalInflater.inflate(R.layout.adapter_facet_group,
                    parent, false);
        }

        // Group headers are recycled, so visibility is reset on every bind; otherwise a header
        // hidden for an earlier nameless group would stay hidden.
        convertView.setVisibility(View.VISIBLE);

        // Groups with no name or no item list collapse to GONE, and getChildrenCount gives them no
        // children either.
        if (group.getName() == null || group.getFacetItems() == null) {

            convertView.setVisibility(View.GONE);
            return convertView;
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.adapter_facet_group_text);

        lblListHeader.setText(group.getName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        Facet facet = facets.get(groupPosition);

        // This guard matches getGroupView: nameless or empty groups expose nothing. For example, a
        // single-select group with 5 items passes here and falls through to return 1, meaning one
        // radio-group child holding 5 buttons.
        if (facet.getName() == null || facet.getFacetItems() == null || facet.getFacetItems().size() == 0)
            return 0;

        // Size facets show all items in a single grid child
        if (facet.getFacetType() == 9)
            return 1;

        // Type 8, star-rating and multiselect groups get one row per item.
        if (facet.getFacetType() == 8 || facet.getFacetItems().get(0).getType() == 12)
            return facet.getFacetItems().size();

        if (facet.isMultiselector())
            return facet.getFacetItems().size();

        // Single-select facets show all items in a single radio group child
        return 1;
    }

    @Override
    public Facet getGroup(int groupPosition) {
        return this.facets.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.facets.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Loads the configured map from item name to image URL on first use. When the configuration
     * entry is absent, an empty map is stored, so lookups just miss and no image is loaded.
     */
    private Map<String, String> getColorMap() {

        if (_colorMap == null) {

            if (StoreConfig.getObjectAny(ConfigurationEnum.productVariationColorImages) == null) {

                _colorMap = new HashMap<>();
            } else {

                _colorMap = StoreConfig.getJsonAsMap(ConfigurationEnum.productVariationColorImages);
            }
        }

        return _colorMap;
    }

    private View createCheckView(final FacetItem facetItem, ViewGroup parent) {

        LayoutInflater infalInflater = LayoutInflater.from(this.context);

        View convertView = infalInflater.inflate(R.layout.adapter_facet_check_box,
                parent, false);

        convertView.setVisibility(View.VISIBLE);

        // A null item only arrives when getChild finds no item list; the row is hidden rather than
        // bound.
        if (facetItem == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        MibevelCheckBox checkBox = convertView
                .findViewById(R.id.adapter_facet_check_box);

        checkBox.setText(facetItem.getName());
        checkBox.setChecked(facetItem.isChecked());

        // The check box writes straight into the item, so the state survives when the list
        // rebuilds this row.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) ->
                facetItem.setChecked(isChecked)
        );

        return convertView;
    }

    private View createEvaluationView(final FacetItem facetItem, ViewGroup parent) {

        LayoutInflater infalInflater = LayoutInflater.from(this.context);

        View convertView = infalInflater.inflate(R.layout.adapter_facet_evaluation,
                parent, false);

        convertView.setVisibility(View.VISIBLE);

        // getImageEvaluation returns 0 for any name other than 00 to 05. Such rows are hidden
        // because there is no drawable to show.
        if (facetItem == null || getImageEvaluation(facetItem.getName()) == 0) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        CheckBox checkBox = convertView
                .findViewById(R.id.adapter_facet_check_box);
        ImageView image = convertView
                .findViewById(R.id.adapter_facet_evaluation_image);

        checkBox.setChecked(facetItem.isChecked());
        image.setBackground(ContextCompat.getDrawable(context, getImageEvaluation(facetItem.getName())));

        // The whole row toggles the item and then mirrors the new state into the check box. The
        // check box has no listener of its own, so this is the only place the model changes.
        convertView.setOnClickListener(v -> {

            facetItem.setChecked(!facetItem.isChecked());
            checkBox.setChecked(facetItem.isChecked());
        });

        return convertView;
    }

    private View createStampedProductView(final FacetItem item, ViewGroup parent) {

        LayoutInflater infalInflater = LayoutInflater.from(this.context);

        View convertView = infalInflater.inflate(R.layout.adapter_facet_color,
                parent, false);

        final CheckBox checkBox = convertView
                .findViewById(R.id.adapter_facet_color_check);
        ImageView image = convertView
                .findViewById(R.id.adapter_facet_color_image);
        TextView text = convertView
                .findViewById(R.id.adapter_facet_color_title);

        checkBox.setChecked(item.isChecked());
        text.setText(item.getName());

        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) ->
                item.setChecked(isChecked)
        );

        // Touches anywhere on the row are forwarded to the checkbox
        convertView.setOnTouchListener((view, motionEvent) -> checkBox.onTouchEvent(motionEvent));

        // The lookup uses the lowercased item name. When there is no entry, Glide is not called
        // and the image view keeps whatever the layout gives it.
        String imageUrl = getColorMap().containsKey(item.getName().toLowerCase()) ?
                getColorMap().get(item.getName().toLowerCase()) : null;

        if (imageUrl != null)
            Glide.with(image).load(imageUrl).into(image);

        return convertView;
    }

    private View createRadioView(final int groupPosition, ViewGroup parent) {

        LayoutInflater infalInflater = LayoutInflater.from(this.context);

        View convertView = infalInflater.inflate(R.layout.adapter_facet_radio_group,
                parent, false);

        convertView.setVisibility(View.VISIBLE);

        if (facets.get(groupPosition).getFacetItems() == null) {

            convertView.setVisibility(View.GONE);
            return convertView;
        }

        final RadioGroup radioGroup = convertView
                .findViewById(R.id.adapter_facet_radio_group);

        // Buttons are inflated in item order, so a button's child index in the group equals its
        // item index; the change listener below relies on that.
        final RadioButton[] radioButtons = new RadioButton[facets.get(groupPosition).getFacetItems().size()];

        for (int i = 0; i < facets.get(groupPosition).getFacetItems().size(); i++) {

            radioButtons[i] = (RadioButton) LayoutInflater.from(context)
                    .inflate(R.layout.adapter_facet_radio, radioGroup, false);

            radioGroup.addView(radioButtons[i]);

            radioButtons[i].setText(facets.get(groupPosition).getFacetItems().get(i).getName());
            // Offset ids so each button gets a distinct positive id
            radioButtons[i].setId(100 + i);

            // Buttons are checked before the listener is attached, so restoring the saved
            // selection does not write back into the items. If several items are checked,
            // RadioGroup leaves only the last one checked on screen.
            if (facets.get(groupPosition).getFacetItems().get(i).isChecked())
                radioGroup.check(100 + i);
        }

        // On each change, the checked button's index in the group picks the item. That item is set
        // checked and every other item in the group is cleared, so the model holds at most one
        // checked item per group.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {

            RadioButton radioButton = radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId());

            if (radioButton != null) {

                int pos = radioGroup1.indexOfChild(radioButton);

                for (int j = 0; j < facets.get(groupPosition).getFacetItems().size(); j++) {

                    if (j == pos) {

                        this.facets.get(groupPosition).getFacetItems().get(j).setChecked(true);
                    } else {

                        this.facets.get(groupPosition).getFacetItems().get(j).setChecked(false);
                    }
                }
            }
        });

        return convertView;
    }

    private View createSizeView(int groupPosition, ViewGroup parent) {

        LayoutInflater infalInflater = LayoutInflater.from(this.context);

        View convertView = infalInflater.inflate(R.layout.adapter_facet_size,
                parent, false);

        convertView.setVisibility(View.VISIBLE);

        if (facets.get(groupPosition).getFacetItems() == null) {

            convertView.setVisibility(View.GONE);
            return convertView;
        }

        RecyclerView recyclerView = convertView
                .findViewById(R.id.adapter_facet_size_recycler);
        recyclerView.setHasFixedSize(true);

        // The grid has four columns, and the height calculation below assumes the same column
        // count.
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);

        recyclerView.setNestedScrollingEnabled(false);

        // 4 columns, 66dp per row
        int heightRecycler = (int) Math.ceil(facets.get(groupPosition).getFacetItems().size() / 4d) * 66;

        // Converts the height from dp to pixels. For 10 items the row count is ceil(10 / 4.0) = 3,
        // giving 198 dp, which becomes 396 px at a display density of 2. Nested scrolling is off,
        // so this fixed height must fit every row.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightRecycler, context.getResources().getDisplayMetrics()));

        recyclerView.setLayoutParams(params);

        // The nested adapter receives this group's item list and position, and calls checkedItem
        // on this adapter for each toggle.
        FacetSizeAdapter adapter = new FacetSizeAdapter(this, facets.get(groupPosition).getFacetItems(), groupPosition);
        recyclerView.setAdapter(adapter);

        return convertView;
    }

    /**
     * Collects every checked item into a new list, group by group in display order. Items whose
     * rows were hidden are included if their flag is set.
     */
    public List<FacetItem> getFilter() {

        List<FacetItem> checkedFacets = new ArrayList<>();

        for (Facet facet : this.facets) {

            for (FacetItem facetItem : facet.getFacetItems()) {

                if (facetItem.isChecked()) {

                    checkedFacets.add(facetItem);
                }
            }
        }

        return checkedFacets;
    }

    @Override
    public void checkedItem(int groupPosition, int childPosition, boolean isChecked) {

        // Called by FacetSizeAdapter with its own group and position; the position indexes the
        // group's item list as it was handed to the grid in createSizeView.
        FacetItem facetItem = this.facets.get(groupPosition).getFacetItems().get(childPosition);
        facetItem.setChecked(isChecked);
    }

    /**
     * Maps the rating names 00 to 05, ignoring case, to star drawables. An empty or null name, or
     * any other name, gives 0, which callers treat as no image.
     */
    private int getImageEvaluation(String id) {

        if (TextUtils.isEmpty(id))
            return 0;

        if (id.equalsIgnoreCase("00")) {
            return R.drawable.stars00;
        } else if (id.equalsIgnoreCase("01")) {
            return R.drawable.stars01;
        } else if (id.equalsIgnoreCase("02")) {
            return R.drawable.stars02;
        } else if (id.equalsIgnoreCase("03")) {
            return R.drawable.stars03;
        } else if (id.equalsIgnoreCase("04")) {
            return R.drawable.stars04;
        } else if (id.equalsIgnoreCase("05")) {
            return R.drawable.stars05;
        } else
            return 0;
    }
}
