/*
 * Backs a ListView that lets the user pick gifts. Each Gift becomes a non-clickable header row
 * followed by one checkbox row per available CartItem. The constructor flattens the gifts into
 * rows once, and getView picks the header or item layout from the row's class. A tap on an item
 * goes through toggle, which applies the gift's quantity limit and redraws the list. Selections
 * are stored on the CartItem objects, so the list returned by getGifts carries them back to the
 * caller.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift choice list: each gift is a section header followed by its available items. Tapping an
 * item toggles its selected flag on the gift itself, so getGifts() returns the user's choice.
 */
public class GiftAdapter extends BaseAdapter {

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final Context context;
    private final List<Gift> gifts;
    /**
     * Flattened rows: a Gift for a header, a CartItem for an item.
     */
    private final List<Object> rows = new ArrayList<>();

    public GiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts != null ? gifts : new ArrayList<Gift>();

        // Example: gift A with items a1 and a2 and gift B with b1 give the rows [A, a1, a2, B,
        // b1], with headers at positions 0 and 3. A gift with null available items contributes
        // only its header.
        for (Gift gift : this.gifts) {
            rows.add(gift);
            if (gift.getAvailableItems() != null) {
                rows.addAll(gift.getAvailableItems());
            }
        }
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, header and item, so ListView hands back a convertView of the same
        // type as the row being drawn.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Gift ? HEADER : ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == HEADER) {
            return getHeaderView((Gift) rows.get(position), convertView, parent);
        }
        return getItemView((CartItem) rows.get(position), convertView, parent);
    }

    private View getHeaderView(Gift gift, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and its title is rewritten on each call. The quantity
        // both chooses the plural form and fills it.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_gift_header, parent, false);
        int quantity = gift.getAvailableQuantity();
        ((TextView) view.findViewById(R.id.gift_header_title)).setText(context.getResources().getQuantityString(R.plurals.gift_choose_up_to, quantity, quantity));
        return view;
    }

    private View getItemView(final CartItem item, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false);

        ImageView image = view.findViewById(R.id.gift_item_image);
        TextView name = view.findViewById(R.id.gift_item_name);
        TextView skuName = view.findViewById(R.id.gift_item_sku_name);
        CheckBox check = view.findViewById(R.id.gift_item_check);

        name.setText(item.getName());
        // The SKU name is shown only when it adds something: it is hidden when empty or equal to
        // the product name.
        if (TextUtils.isEmpty(item.getSkuName()) || item.getSkuName().equals(item.getName())) {
            skuName.setVisibility(View.GONE);
        } else {
            skuName.setVisibility(View.VISIBLE);
            skuName.setText(item.getSkuName());
        }

        int size = context.getResources().getDimensionPixelSize(R.dimen.gift_item_image_size);
        // The image is requested at the gift_item_image_size dimension in pixels. An item without
        // an image loads null with the placeholder option.
        Glide.with(context)
                .load(item.getImage() != null ? item.getImage().getUrl(size, size) : null)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .into(image);

        check.setChecked(item.isSelected());

        // The row's click goes to toggle, and the checkbox is redrawn from isSelected on the next
        // getView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });

        return view;
    }

    /**
     * A gift of one item behaves like a radio group. With more, a new choice past the limit is
     * refused with a message.
     */
    private void toggle(CartItem item) {
        Gift gift = findGift(item);
        if (gift == null) {
            return;
        }

        // Deselecting is allowed in every mode. Example: with a limit of 2 and two items already
        // chosen, tapping a third shows the limit toast and changes nothing. With a limit of 1,
        // tapping another item moves the selection to it.
        if (item.isSelected()) {
            item.setSelected(false);
        } else if (gift.getAvailableQuantity() == 1) {
            for (CartItem other : gift.getAvailableItems()) {
                other.setSelected(other == item);
            }
        } else if (countSelected(gift) < gift.getAvailableQuantity()) {
            item.setSelected(true);
        } else {
            Toast.makeText(context, context.getResources().getQuantityString(R.plurals.gift_choose_limit_reached, gift.getAvailableQuantity(), gift.getAvailableQuantity()), Toast.LENGTH_SHORT).show();
        }

        // Runs even when the choice was refused, so every checkbox is redrawn from the model.
        notifyDataSetChanged();
    }

    private Gift findGift(CartItem item) {
        for (Gift gift : gifts) {
            // contains compares with equals, so the first gift holding an equal item is the one
            // whose limit applies.
            if (gift.getAvailableItems() != null && gift.getAvailableItems().contains(item)) {
                return gift;
            }
        }
        return null;
    }

    private int countSelected(Gift gift) {
        int count = 0;
        for (CartItem item : gift.getAvailableItems()) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }
}
