/*
 * Draws each item of the current cart as a row and puts a single footer row after the last item,
 * so the footer's position always equals the item count. Two pieces of state are shared by every
 * row: the cart last given to setItem and the list of items marked in action mode. setItem
 * replaces the cart and carries marks over to the new items by id and SKU id, while
 * selectedCartItem toggles a single mark. Item rows send quantity, offering and click events to
 * the listener, and the footer sends gift, coupon, employee and freight actions.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.cart.interfaces.CartItemInteraction;
import br.com.mibevel.cart.interfaces.CartItemView;
import br.com.mibevel.cart.widget.CartGiftsWidget;
import br.com.mibevel.cart.widget.MibevelCoupon;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.FreightByGroup;
import br.com.mibevel.provider.model.FreightBySellerV2;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemListFooterView;
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.widget.MutableQuantityButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Cart items followed by one footer row with gifts, coupon, employee code and freight
 * calculation. Every change is handed to the CartListener, which calls the cart service and sets
 * the returned cart back with setItem.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: item rows sit at positions below the item count, and the footer sits at the
     * position equal to it.
     */
    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    /**
     * Receives every user action, and each item bind also asks it whether action mode is on.
     */
    private final CartListener listener;
    /**
     * Stays null until setItem gets a cart. A null cart gives zero rows, so the footer, which
     * dereferences this field, is never bound without one.
     */
    private Cart cart;
    /**
     * Items marked in action mode, in the order they were marked.
     */
    private final List<CartItem> deleteItens = new ArrayList<>();

    public CartAdapter(CartListener listener) {
        this.listener = listener;
    }

    public void setItem(Cart cart) {
        // A failed change with no snapshot to restore hands null: the rows are drawn again from the
        // cart they show, which undoes the quantity typed in.
        if (cart == null) {
            notifyDataSetChanged();
            return;
        }
        // Rows read this cart directly at bind and click time, so this assignment is what a later
        // redraw shows.
        this.cart = cart;

        // A new cart holds new item objects: marks move to the items that are still there.
        List<CartItem> marked = new ArrayList<>(deleteItens);
        deleteItens.clear();
        // An item keeps its mark when a marked old item has the same id and the same SKU id, and
        // TextUtils.equals counts two nulls as equal. Marked items that left the cart are dropped.
        // After a new cart, the list follows the cart's item order, not the order of marking.
        for (CartItem item : getCartItems()) {
            for (CartItem old : marked) {
                if (TextUtils.equals(item.getId(), old.getId()) && TextUtils.equals(item.getSkuId(), old.getSkuId())) {
                    deleteItens.add(item);
                    break;
                }
            }
        }

        // Everything is redrawn because the items, their marks and the footer data may all have
        // changed.
        notifyDataSetChanged();
    }

    public Cart getItem() {
        return cart;
    }

    /**
     * With no cart or no item list this returns a new empty list, so changes to it are lost;
     * otherwise it returns the cart's own list.
     */
    public List<CartItem> getCartItems() {
        if (cart == null || cart.getItems() == null) {
            return new ArrayList<>();
        }
        return cart.getItems();
    }

    /**
     * Returns the live list, so a caller that changes it changes the marks without a redraw.
     */
    public List<CartItem> getDeleteItens() {
        return deleteItens;
    }

    public void clearDeleteItens() {
        // Redrawing turns off the check boxes of the rows that were marked.
        deleteItens.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks the item at this position for deletion, or unmarks it when already marked.
     */
    public void selectedCartItem(int position) {
        // The position must belong to an item row, because the footer's position is out of range
        // for this list.
        CartItem item = getCartItems().get(position);
        // remove returns false when the item was not marked, and then it is added, so two calls on
        // the same row leave it unmarked.
        if (!deleteItens.remove(item)) {
            deleteItens.add(item);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The footer is only shown under items; an empty cart has its own screen state.
        int items = getCartItems().size();
        // For example, 3 items give 4 rows, with the footer at position 3.
        return items == 0 ? 0 : items + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCartItems().size() ? FOOTER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_cart_footer, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_cart_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder class. Item rows also get their position, which the offering
        // callbacks pass back to the listener.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
        } else {
            ((ItemHolder) holder).bind(getCartItems().get(position), position);
        }
    }

    /**
     * Requests go out with a copy carrying the new quantity, so the shown cart stays as the
     * server last sent it until the reply arrives.
     */
    private void changeQuantity(Context context, CartItem item, int quantity) {
        // A quantity of zero or less, such as after decreasing from 1, deletes the original item
        // instead of updating it.
        if (quantity <= 0) {
            listener.deleteCartItem(Collections.singletonList(item), context.getString(R.string.action_android_cart_delete));
            return;
        }
        Gson gson = new Gson();
        // The JSON round trip builds a separate CartItem, so setQuantity below leaves the shown
        // item as it was. The copy holds only the fields Gson writes and reads.
        CartItem changed = gson.fromJson(gson.toJson(item), CartItem.class);
        changed.setQuantity(quantity);
        List<CartItem> items = new ArrayList<>();
        items.add(changed);
        listener.updateCartItem(items);
    }

    /**
     * The bundle of the item that stands for this offering; its SKU id is the offering id.
     */
    private CartItem findBundle(CartItem item, Offering offering) {
        // With no bundles there is nothing to remove, and the caller then sends no request.
        if (item.getBundles() == null) {
            return null;
        }
        for (CartItem bundle : item.getBundles()) {
            // The null check applies only to the bundle's SKU id; a null offering id matches no
            // bundle.
            if (bundle.getSkuId() != null && bundle.getSkuId().equals(offering.getOfferingId())) {
                return bundle;
            }
        }
        // When no bundle's SKU id matches, the first bundle is used; an empty list gives null.
        return item.getBundles().isEmpty() ? null : item.getBundles().get(0);
    }

    /**
     * Expects a non-null offerings list, and bindOfferings calls it only after checking that. It
     * returns the first selected offering, or null when none is selected.
     */
    private static Offering findSelectedOffering(CartItem item) {
        for (Offering offering : item.getOfferings()) {
            if (offering.isSelected()) {
                return offering;
            }
        }
        return null;
    }

    /**
     * Views are looked up once per holder, and bind then sets every view state again for whichever
     * item the recycled holder shows.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        private final CheckBox selection;
        private final ImageView image;
        private final TextView name;
        private final TextView skuName;
        private final TextView price;
        private final TextView listPrice;
        private final TextView giftLabel;
        private final MutableQuantityButton quantity;
        private final CheckBox offeringCheck;
        private final TextView offeringChoose;
        private final ViewGroup extra;

        ItemHolder(View view) {
            super(view);
            selection = view.findViewById(R.id.cart_item_selection);
            image = view.findViewById(R.id.cart_item_image);
            name = view.findViewById(R.id.cart_item_name);
            skuName = view.findViewById(R.id.cart_item_sku_name);
            price = view.findViewById(R.id.cart_item_price);
            listPrice = view.findViewById(R.id.cart_item_list_price);
            giftLabel = view.findViewById(R.id.cart_item_gift_label);
            quantity = view.findViewById(R.id.cart_item_quantity);
            offeringCheck = view.findViewById(R.id.cart_item_offering_check);
            offeringChoose = view.findViewById(R.id.cart_item_offering_choose);
            extra = view.findViewById(R.id.cart_item_extra);

            // The theme colour and the strike-through flag are set once here, because no item
            // changes them.
            price.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
            listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The subscription module, when present, adds its own controls to every row.
            SubscriptionCartItemView subscription = SubscriptionCartItemView.Companion.getInstance();
            if (subscription != null) {
                // Created once per holder with the extra container as parent, so recycling a row
                // does not add the subscription view a second time.
                View subscriptionView = subscription.getCartItemView(extra);
                if (subscriptionView != null) {
                    extra.addView(subscriptionView);
                }
            }
        }

        /**
         * Each branch sets visibility both ways, so a recycled row never keeps the state of the
         * item it showed before.
         */
        void bind(final CartItem item, final int position) {
            name.setText(item.getName());

            // The SKU name is hidden when it is empty or repeats the product name.
            if (TextUtils.isEmpty(item.getSkuName()) || item.getSkuName().equals(item.getName())) {
                skuName.setVisibility(View.GONE);
            } else {
                skuName.setVisibility(View.VISIBLE);
                skuName.setText(item.getSkuName());
            }

            int size = itemView.getResources().getDimensionPixelSize(R.dimen.cart_item_image_size);
            Glide.with(image)
                    .load(item.getImage() != null ? item.getImage().getUrl(size, size) : null)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(image);

            price.setText(PriceFormatter.format(item.getPrice()));
            // Struck through only when higher than the price, e.g. 120 over 100.
            if (item.getListPrice() > item.getPrice()) {
                listPrice.setVisibility(View.VISIBLE);
                listPrice.setText(PriceFormatter.format(item.getListPrice()));
            } else {
                listPrice.setVisibility(View.GONE);
            }

            // Action mode is read only while binding, so switching it needs a redraw of the rows
            // to show or hide the check boxes.
            boolean actionMode = listener.getActionMode();
            selection.setVisibility(actionMode ? View.VISIBLE : View.GONE);
            // The check box shows whether this exact item object is in the marked list.
            selection.setChecked(deleteItens.contains(item));

            // Gifts come with the cart; their quantity is not the client's to change.
            if (item.isGift()) {
                giftLabel.setVisibility(View.VISIBLE);
                quantity.setVisibility(View.GONE);
            } else {
                giftLabel.setVisibility(View.GONE);
                // INVISIBLE keeps the button's space, so in action mode the row keeps its layout.
                quantity.setVisibility(actionMode ? View.INVISIBLE : View.VISIBLE);
                // The old listener is removed first, so setting the shown quantity cannot reach
                // the callback made for the item this holder showed before.
                quantity.setOnQuantityChanged(null);
                quantity.setQuantity(item.getQuantity());
                quantity.setOnQuantityChanged(new MutableQuantityButton.OnQuantityChanged() {
                    @Override
                    public void onQuantityChanged(int newQuantity) {
                        // Marks the button as waiting while the changed quantity is sent.
                        quantity.setIndeterminate(true);
                        changeQuantity(itemView.getContext(), item, newQuantity);
                    }
                });
            }

            bindOfferings(item, position);

            // Every extra child that is a CartItemView is given the current item and the listener
            // on each bind.
            for (int i = 0; i < extra.getChildCount(); i++) {
                View child = extra.getChildAt(i);
                if (child instanceof CartItemView) {
                    ((CartItemView) child).setCartItem(item, listener);
                }
            }

            // In action mode the activity's touch listener handles taps, and it ignores this one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clickCartItem(item);
                }
            });
        }

        /**
         * A single offering is a check box that adds or removes it here; several open the
         * offering screen.
         */
        private void bindOfferings(final CartItem item, final int position) {
            // Cleared before setChecked below, so restoring the shown state does not send an add
            // or a remove.
            offeringCheck.setOnCheckedChangeListener(null);

            if (item.getOfferings() == null || item.getOfferings().isEmpty()) {
                offeringCheck.setVisibility(View.GONE);
                offeringChoose.setVisibility(View.GONE);
                return;
            }

            final Offering selected = findSelectedOffering(item);

            // With one offering, the box is checked when any offering of the item is selected.
            if (item.getOfferings().size() == 1) {
                final Offering offering = item.getOfferings().get(0);
                offeringChoose.setVisibility(View.GONE);
                offeringCheck.setVisibility(View.VISIBLE);
                offeringCheck.setText(offering.getName());
                offeringCheck.setChecked(selected != null);
                offeringCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking sends the offering itself. Unchecking sends the matching
                        // bundle, and nothing is sent when no bundle is found.
                        if (isChecked) {
                            listener.addOffering(offering, position);
                            return;
                        }
                        CartItem bundle = findBundle(item, offering);
                        if (bundle != null) {
                            listener.removeOffering(bundle, position);
                        }
                    }
                });
                return;
            }

            offeringCheck.setVisibility(View.GONE);
            offeringChoose.setVisibility(View.VISIBLE);
            // Shows the selected offering's name in the label, or a prompt to choose when none is
            // selected.
            if (selected != null) {
                offeringChoose.setText(itemView.getContext().getString(R.string.cart_item_offering_selected, selected.getName()));
            } else {
                offeringChoose.setText(R.string.cart_item_offering_choose);
            }
            offeringChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.startOffering(item);
                }
            });
        }
    }

    /**
     * Listeners are set once in the constructor and read the fields at tap time. bind fills the
     * views from the adapter's current cart.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        private final CartGiftsWidget gifts;
        private final MibevelCoupon coupon;
        private final View employeeContainer;
        private final View employeeNameBlock;
        private final TextView employeeName;
        private final View employeeRemove;
        private final EditText employeeCode;
        private final EditText postalCode;
        private final View calculateFreight;
        private final TextView freightOptions;

        FooterHolder(View view) {
            super(view);
            gifts = view.findViewById(R.id.cart_footer_gifts);
            coupon = view.findViewById(R.id.cart_footer_coupon);
            employeeContainer = view.findViewById(R.id.cart_footer_employee_container);
            employeeNameBlock = view.findViewById(R.id.cart_footer_employee_name_block);
            employeeName = view.findViewById(R.id.cart_footer_employee_name);
            employeeRemove = view.findViewById(R.id.cart_footer_employee_remove);
            employeeCode = view.findViewById(R.id.cart_footer_employee_code);
            postalCode = view.findViewById(R.id.cart_footer_freight_postal_code);
            calculateFreight = view.findViewById(R.id.cart_footer_freight_calculate);
            freightOptions = view.findViewById(R.id.cart_footer_freight_options);

            ViewGroup extra = view.findViewById(R.id.cart_footer_extra);
            SubscriptionCartItemListFooterView subscription = SubscriptionCartItemListFooterView.Companion.getInstance();
            if (subscription != null) {
                View subscriptionView = subscription.getCartItemListFooterView(extra);
                if (subscriptionView != null) {
                    extra.addView(subscriptionView);
                }
            }

            gifts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clickGift();
                }
            });

            // Only the Done action with a non-blank code sends it; returning false leaves other
            // actions to their default handling.
            employeeCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String code = employeeCode.getText().toString().trim();
                    if (actionId == EditorInfo.IME_ACTION_DONE && !code.isEmpty()) {
                        listener.addEmployee(code);
                        return true;
                    }
                    return false;
                }
            });

            calculateFreight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The postal code is trimmed, and a blank one sends nothing.
                    String zip = postalCode.getText().toString().trim();
                    if (!zip.isEmpty()) {
                        listener.calculateFreight(zip);
                    }
                }
            });

            freightOptions.setTextColor(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        }

        void bind() {
            // The gifts widget appears only when the cart has at least one gift.
            if (cart.getGifts() != null && !cart.getGifts().isEmpty()) {
                gifts.setVisibility(View.VISIBLE);
                gifts.setCart(cart);
            } else {
                gifts.setVisibility(View.GONE);
            }

            // Removing the coupon applies an empty code.
            coupon.config(cart, code -> {
                // The coupon widget takes Kotlin function types, so these Java lambdas must return
                // Unit.INSTANCE.
                listener.applyCoupon(code);
                return Unit.INSTANCE;
            }, () -> {
                listener.applyCoupon("");
                return Unit.INSTANCE;
            });

            bindEmployee();
            bindFreight();
        }

        private void bindEmployee() {
            // The employee block is controlled by a store configuration flag and is hidden
            // entirely when the flag is off.
            if (!StoreConfig.getBoolean(ConfigurationEnum.HasAddEmployee)) {
                employeeContainer.setVisibility(View.GONE);
                return;
            }
            employeeContainer.setVisibility(View.VISIBLE);

            final Employee employee = cart.getEmployee();
            // With no employee on the cart, the code field is shown empty, so a code from an
            // earlier cart does not stay in it.
            if (employee == null) {
                employeeNameBlock.setVisibility(View.GONE);
                employeeCode.setVisibility(View.VISIBLE);
                employeeCode.setText("");
                return;
            }

            employeeCode.setVisibility(View.GONE);
            employeeNameBlock.setVisibility(View.VISIBLE);
            // The employee's name is shown when present, otherwise the code.
            employeeName.setText(TextUtils.isEmpty(employee.getName()) ? employee.getCode() : employee.getName());
            employeeRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the cart at tap time, so the employee is sent with the id of the cart
                    // shown then.
                    employee.setCartId(cart.getId());
                    listener.removeEmployee(employee);
                }
            });
        }

        private void bindFreight() {
            String selectedPostalCode = null;
            if (cart.getShipping() != null && cart.getShipping().getSelectedAddress() != null) {
                selectedPostalCode = cart.getShipping().getSelectedAddress().getPostalCode();
            }
            // The field is overwritten only when the cart has a postal code; otherwise whatever
            // text it holds stays.
            if (!TextUtils.isEmpty(selectedPostalCode)) {
                postalCode.setText(selectedPostalCode);
            }

            // Options are offered once the cart has freights for the postal code it holds.
            final String freightPostalCode = selectedPostalCode;
            // The options button needs both a non-empty freight list and a selected postal code.
            boolean hasFreights = cart.getShipping() != null
                    && cart.getShipping().getAvailableFreights() != null
                    && !cart.getShipping().getAvailableFreights().isEmpty();
            if (!hasFreights || TextUtils.isEmpty(freightPostalCode)) {
                freightOptions.setVisibility(View.GONE);
                return;
            }

            freightOptions.setVisibility(View.VISIBLE);
            freightOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Freight groups are built from the cart current at tap time, with the postal
                    // code taken at bind time.
                    listener.showAvailableFreights(FreightBySellerV2.Companion.create(cart), freightPostalCode);
                }
            });
        }
    }

    /**
     * Implemented by the cart screen. Interactions reported by extra item views (such as the
     * subscription controls) arrive through onGenericInteraction.
     */
    public interface CartListener extends CartItemInteraction {
        /**
         * Receives copies of the items that carry the new quantity.
         */
        void updateCartItem(List<CartItem> items);
        /**
         * Also used for quantity drops to zero, with the delete action's text as the screen name.
         */
        void deleteCartItem(List<CartItem> item, String screenName);
        /**
         * An empty code is sent when the coupon is removed.
         */
        void applyCoupon(String couponCode);
        void addEmployee(String couponCode);
        void removeEmployee(Employee employee);
        void calculateFreight(String zipCode);
        void clickGift();
        /**
         * Read on every item bind to decide the selection and quantity visibility.
         */
        boolean getActionMode();
        void startOffering(CartItem offerings);
        /**
         * Position is the adapter position of the item row that offered it.
         */
        void addOffering(Offering offering, int position);
        /**
         * Receives the item's bundle that stands for the offering, not the offering itself.
         */
        void removeOffering(CartItem item, int position);
        void clickCartItem(CartItem item);
        void showAvailableFreights(List<? extends FreightByGroup> freightByGroup, String postalCode);
    }
}
