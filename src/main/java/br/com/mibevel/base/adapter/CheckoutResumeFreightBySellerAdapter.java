/*
 * Turns each seller's freight choices into flat rows for the checkout resume and binds each row's
 * title, freight name, delivery text and price. The constructor expands every seller through
 * toList into one Row per freight group and puts the seller's name only on its first row. Binding
 * reads the store configuration for the delivery label and formats the group's selected freight
 * with FreightFormatter. Rows are built once, so later changes to the sellers list are not shown
 * unless a new adapter is made.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightByGroup;
import br.com.mibevel.provider.model.FreightBySellerV2;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.formatter.FreightFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen freight of each seller on the checkout resume: title, freight name, delivery time and
 * price. A seller whose products ship with different freights gets one row per group.
 */
public class CheckoutResumeFreightBySellerAdapter extends RecyclerView.Adapter<CheckoutResumeFreightBySellerAdapter.Holder> {

    /**
     * One entry per displayed row. It is filled only in the constructor and stays empty when
     * sellers is null.
     */
    private final List<Row> rows = new ArrayList<>();

    public CheckoutResumeFreightBySellerAdapter(List<FreightBySellerV2> sellers) {
        if (sellers == null) {
            return;
        }
        for (FreightBySellerV2 seller : sellers) {
            // toList starts with the seller's own group, then the groups of products with other
            // freights.
            boolean first = true;
            for (FreightByGroup group : seller.toList()) {
                // Example: seller A, whose toList gives two groups, and seller B, with one, give
                // three rows. They are A's first row with its name, A's second row with
                // first=false and no name, then B's first row with its name.
                rows.add(new Row(first ? seller.getSellerName() : null, first, group));
                first = false;
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkout_resume_freight, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Row row = rows.get(position);
        Context context = holder.itemView.getContext();

        // Same title rule as the freight choice screens: configured title, else withdraw or
        // delivery, with the seller's name when known.
        String deliveryType = StoreConfig.getString(ConfigurationEnum.ShippingTitle);
        if (deliveryType == null) {
            deliveryType = context.getString(StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw) ? R.string.label_withdraw : R.string.label_delivery);
        }
        // Rows with first=false read as the other items' delivery. A first row whose seller name
        // is null or empty gets the bare label.
        if (!row.first) {
            holder.title.setText(context.getString(R.string.checkout_resume_freight_other_items, deliveryType));
        } else if (TextUtils.isEmpty(row.sellerName)) {
            holder.title.setText(deliveryType);
        } else {
            holder.title.setText(context.getString(R.string.label_resume_delivery_type_by_seller, deliveryType, row.sellerName));
        }

        Freight freight = row.group.getSelected();
        // With no selected freight, the delivery and price views are hidden. Both branches set
        // visibility again because holders are reused across rows.
        if (freight == null) {
            holder.name.setText(R.string.label_checkout_address_seller_freight_unselected);
            holder.delivery.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
        } else {
            holder.name.setText(freight.getDescription());
            holder.delivery.setVisibility(View.VISIBLE);
            holder.delivery.setText(FreightFormatter.INSTANCE.formatFreightDelivery(context, freight, freight.getSelectedDeliveryWindows()));
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(FreightFormatter.INSTANCE.formatFreightPriceForList(context, freight, freight.getSelectedDeliveryWindows()));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * sellerName is null on every row after a seller's first, so the title code relies on first,
     * not on the name, to pick the other-items text.
     */
    private static class Row {
        private final String sellerName;
        private final boolean first;
        private final FreightByGroup group;

        private Row(String sellerName, boolean first, FreightByGroup group) {
            this.sellerName = sellerName;
            this.first = first;
            this.group = group;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView name;
        private final TextView delivery;
        private final TextView price;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.checkout_resume_freight_title);
            name = view.findViewById(R.id.checkout_resume_freight_name);
            delivery = view.findViewById(R.id.checkout_resume_freight_delivery);
            price = view.findViewById(R.id.checkout_resume_freight_price);
        }
    }
}
