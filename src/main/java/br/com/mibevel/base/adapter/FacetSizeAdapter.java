/*
 * Shows one group's size items as check boxes in a grid and keeps each FacetItem's checked flag in
 * step with its box. Every toggle is reported to a FacetSizeListener together with the group
 * position the adapter was built for.
 */
package br.com.mibevel.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.FacetItem;

import java.util.List;

public class FacetSizeAdapter extends RecyclerView.Adapter<FacetSizeAdapter.Holder> {

    private FacetSizeListener listener;
    private List<FacetItem> facets;
    /**
     * The group index is passed back unchanged with every toggle, since the items alone do not say
     * which group they belong to.
     */
    private int groupPosition;

    public FacetSizeAdapter(FacetSizeListener listener, List<FacetItem> facets, int groupPosition) {
        this.listener = listener;
        this.facets = facets;
        this.groupPosition = groupPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_facet_size_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        final FacetItem facetItem = facets.get(position);

        holder.checkBox.setText(facetItem.getName());
        // Rows are recycled, so the old listener is removed before the state is set. Otherwise
        // setChecked could fire the previous row's listener and write this item's state into
        // another item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(facetItem.isChecked());

        if (facetItem.isChecked()) {
            holder.checkBox.setBackgroundResource(R.drawable.circle_button_size_on);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.circle_button_size_off);
        }

        // The position is captured at bind time and sent to the listener along with groupPosition.
        // The item is then updated directly, and the background is swapped to match.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            listener.checkedItem(groupPosition, position, isChecked);
            facetItem.setChecked(isChecked);

            if (isChecked) {
                holder.checkBox.setBackgroundResource(R.drawable.circle_button_size_on);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.circle_button_size_off);
            }
        });
    }


    @Override
    public int getItemCount() {

        return facets.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;

        public Holder(View view) {

            super(view);
            checkBox = view.findViewById(R.id.adapter_facet_size_item_check);
        }
    }

    /**
     * Implemented by FacetAdapter, which sets the checked flag of the item at childPosition in
     * group groupPosition.
     */
    public interface FacetSizeListener {

        void checkedItem(int groupPosition, int childPosition, boolean checked);
    }
}
