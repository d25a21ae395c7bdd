/*
 * Runs the cart screen: it shows the stored cart in a one-column list, and it serves as the
 * adapter's CartListener for quantity changes, deletions, coupons, employee codes, freight and
 * offerings. Each server change shows a loading dialog and then calls CartService with a
 * CartReturn callback. Successful calls mostly end in setReturnCart, which saves the cart, redraws
 * the footer and list, and switches to the empty layout when no items remain. The fields cart,
 * cartId, adapter and actionMode are shared by every handler. onResume reloads cart and cartId and
 * runs init, so the screen is rebuilt on every return to it. Long presses start a selection mode
 * that swaps the toolbar menu for a delete menu.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.adapter.CartAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.interfaces.RecyclerClickListener;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.RecyclerTouchListener;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.presentation.freight.simulation.FreightSimulationDialog;
import br.com.mibevel.cart.utils.CartAutoClientHelper;
import br.com.mibevel.cart.utils.CartCouponHelper;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cart.utils.CartProductNotification;
import br.com.mibevel.cart.utils.CartProductNotificationInterface;
import br.com.mibevel.cart.utils.OpenProductHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.gift.interfaces.GiftDialogBuilder;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.FreightByGroup;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Besides the listener callbacks, protected hooks such as createCartAdapter, openOffering,
 * createScreen and onStartCheckoutClick let subclasses change how the screen is built and how
 * checkout starts.
 */
public class CartActivity extends ToolbarActivityHelper implements CartAdapter.CartListener {
    /**
     * Result code for the login screen opened from checkout; an OK result refetches the cart by
     * cartId through CartService.
     */
    private static final int REQUEST_LOGIN_FROM_CART = 78;
    /**
     * Both REQUEST_OFFERING and REQUEST_GIFT redraw from cartManager's stored cart when the result
     * is OK.
     */
    public static final int REQUEST_OFFERING = 878;
    public static final int REQUEST_GIFT = 879;
    /**
     * When present, init discards the stored cart and fetches a new Cart carrying this id from the
     * server.
     */
    public static final String EXTRA_CHANGE_CART_ID = "ExtraChangeCartId";
    /**
     * Holds a CartItem as JSON; onCreate opens the offering screen for it when it has at least one
     * offering.
     */
    public static final String OPEN_WARRANTY_EXTRA = "warranty";
    private CartManager cartManager;
    private ClientData clientData;
    public MibevelButton paymentButton;
    private RecyclerView recyclerView;
    /**
     * True while items are being selected for deletion: taps select rows instead of opening
     * products, and Home ends the mode instead of closing the screen.
     */
    private boolean actionMode = false;
    private Activity activity;
    private Button btn_continue_shopping;
    private View cartFooterInformation;
    /**
     * Built in field initializers with this, before onCreate runs; openProductHelper gets the
     * first chance to consume activity results.
     */
    protected final CartProductActivityHelper helper = new CartProductActivityHelper(this);
    protected final OpenProductHelper openProductHelper = new OpenProductHelper(this, helper);
    /**
     * Read only by the continue-shopping handler: a value of 4 or more opens ModulesListActivity,
     * otherwise HomeActivity opens.
     */
    private int openModulesListActivity = 0;

    private MibevelCartPricesFooter footer;
    private String cartId;
    private CartAdapter adapter;
    /**
     * Local snapshot of the cart, refreshed from cartManager in onResume and replaced in init when
     * a cart id extra is given.
     */
    protected Cart cart;
    /**
     * Created lazily by getProductNotification; it reports the start, success and failure of
     * quantity updates.
     */
    protected CartProductNotificationInterface mProductNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);

        createToolbar();

        cartManager = new CartManager(this);

        clientData = ClientUtils.get();
        activity = this;

        // onResume reads both values again, so these copies only serve the warranty and view-cart
        // steps below.
        cartId = cartManager.getCartId();
        cart = cartManager.getCart();

        paymentButton = (MibevelButton) findViewById(R.id.go_to_paymenyt_button);

        footer = findViewById(R.id.cart_footer);
        btn_continue_shopping = (Button) findViewById(R.id.btn_continue_shopping);
        recyclerView = (RecyclerView) findViewById(R.id.cart_recycler);

        // A staggered grid with one vertical span acts as a plain vertical list.
        recyclerView.setHasFixedSize(true);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        cartFooterInformation = findViewById(R.id.cart_footer_information);

        adapter = createCartAdapter();
        recyclerView.setAdapter(adapter);

        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is finished before the next screen starts, so Back from there does not
                // return to the cart.
                finish();
                if (openModulesListActivity >= 4) {
                    Intent i = new Intent(CartActivity.this, ModulesListActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(CartActivity.this, HomeActivity.class);
                    startActivity(i);
                }
            }
        });

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartCheckoutClick();
            }
        });

        implementRecyclerViewClickListeners();

        if(getIntent() != null && getIntent().hasExtra(OPEN_WARRANTY_EXTRA)) {
            // The extra is parsed with Gson; the offering screen opens only when the item parses
            // and has at least one offering.
            CartItem cartItem = new Gson().fromJson(getIntent().getStringExtra(OPEN_WARRANTY_EXTRA), CartItem.class);
            if (cartItem != null && cartItem.getOfferings() != null && cartItem.getOfferings().size() > 0) {
                openOffering(cartItem);
            }
        }

        // The view-cart event is sent once per creation, while onResume sends the start-cart event
        // on every resume.
        if (cart != null) {
            ExternalApis.INSTANCE.sendViewCart(cart.getItems(),cart.getTotal());
        }
    }

    protected void onStartCheckoutClick() {
        ExternalApis.INSTANCE.sendStartCheckout(cart);

        // Webview checkout needs a client, at least one item in cartManager and a non-empty token;
        // otherwise login opens for a result. The return skips the validation path below.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout)) {
            clientData = ClientUtils.get();
            if (clientData != null) {
                if ((cartManager.getCount() > 0) && !TextUtils.isEmpty(clientData.getToken())) {
                    Intent webview = new Intent(this, WebviewActivity.class);
                    startActivity(webview);
                } else {
                    RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN_FROM_CART, null);
                }
            } else {
                RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN_FROM_CART, null);
            }
            return;
        }

        // The adapter's current items are saved first, so the checkout module and the validation
        // read what the list shows.
        cartManager.saveCart(adapter.getItem());
        boolean disableCartValidationBeforeCheckout =
                getResources().getBoolean(R.bool.MIBEVEL_DISABLE_CART_VALIDATION_BEFORE_CHECKOUT);
        boolean enableCartValidationBeforeStartCheckout =
                StoreConfig.getBoolean(ConfigurationEnum.enableCartValidationBeforeStartCheckout);

        // Validation runs only when the resource flag does not disable it and the store config
        // enables it; either one alone skips straight to checkout.
        if (!disableCartValidationBeforeCheckout && enableCartValidationBeforeStartCheckout ) {

            showLoadingDialog();

            CartRepository.Companion.getInstance().validate(new ServiceObserver<Cart>(Cart.class) {
                @Override
                public void onSuccess(Cart cart) {
                    dismissLoadingDialog();
                    openCheckout();
                }

                @Override
                public void onError(@NonNull MibevelError mibevelError) {
                    dismissLoadingDialog();

                    // A non-zero HTTP code is shown as a toast after its status is set to "error";
                    // a code of 0 goes to the showError path instead.
                    if (mibevelError.getHttpCode() != 0) {
                        mibevelError.setStatus("error");
                        showToast(mibevelError);
                    } else {
                        showError(mibevelError);
                    }
                }


            });
        } else {
            openCheckout();
        }
    }

    private void openCheckout() {
        RedirectController.redirect(getContext(), ModuleName.CHECKOUT);
    }


    /**
     * Hook for subclasses; by default it opens the offering screen with the high-price suggestion
     * turned on.
     */
    protected void openOffering(final CartItem cartItem) {
        startOfferingWithSuggestion(cartItem);
    }

    @NonNull
    protected CartAdapter createCartAdapter() {
        return new CartAdapter(this);
    }

    /**
     * Picks one of three ways to fill the screen: a forced server fetch, drawing the stored cart
     * as it is, or seeding a cart and then fetching it.
     */
    private void init() {
        Integer reloadCart = getIntent().getIntExtra("RELOAD_CART", 0);

        // Either the store config flag or a RELOAD_CART extra equal to 1 forces the fetch, even
        // when a stored cart exists.
        if (StoreConfig.getBoolean(ConfigurationEnum.forceGetCartOnCartScreen) || reloadCart == 1) {
            showLoadingDialog();
            forceGetCart();

        } else {
            // A stored cart id with no change-cart extra is drawn at once without any network
            // call; an empty item list switches to the empty layout.
            if (!TextUtils.isEmpty(cartId) && ! getIntent().hasExtra(EXTRA_CHANGE_CART_ID)) {

                createScreen(cart);
                if (cart.getItems().size() <= 0) {
                    emptyCart();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    cartFooterInformation.setVisibility(View.VISIBLE);
                }

            } else {
                showLoadingDialog();
                // The change-cart extra takes priority: a fresh Cart holds only that id. With no
                // id and no stored cart, a blank Cart is used. The seed is saved to the repository
                // before the fetch.
                if (getIntent().hasExtra(EXTRA_CHANGE_CART_ID)) {
                    cart = new Cart();
                    cart.setId(getIntent().getStringExtra(EXTRA_CHANGE_CART_ID));
                } else if (cart == null) {
                    cart = new Cart();
                }
                getCartManager().saveCart(cart);
                forceGetCart();
            }
        }
    }

    /**
     * Shared by forceGetCart and the login result. The list and footer are made visible only for a
     * non-null cart with items. A null cart leaves the screen unchanged but still dismisses the
     * loading dialog.
     */
    CartCallback.CartReturn getCartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            if (cart != null) {
                if((cart.getItems() != null) && (cart.getItems().size() > 0)) {
                    recyclerView.setVisibility(View.VISIBLE);
                    cartFooterInformation.setVisibility(View.VISIBLE);
                }

                setReturnCart(cart);
            }

            dismissLoadingDialog();
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            dismissLoadingDialog();

            showError(mibevelError);
        }

    };

    /**
     * Reload Cart data
     */
    private void forceGetCart() {
        // The observer is wrapped in CartAutoClientHelper with the current client data, and both
        // outcomes are forwarded to getCartReturn.
        getCartManager().forceGetCart(new CartAutoClientHelper(CartClientManager.Companion.getInstance(), ClientUtils.get(), new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart cart) {
                getCartReturn.returnSuccess(cart);
            }

            @Override
            public void onError(@NonNull MibevelError mibevelError) {
                getCartReturn.returnError(mibevelError);
            }
        }));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results consumed by openProductHelper stop here; any remaining non-OK result is ignored
        // for all request codes.
        if (openProductHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_OFFERING) {
            // The offering screen leaves its result in cartManager; the cart is re-saved and
            // redrawn from there.
            final Cart cart = cartManager.getCart();
            if (cart != null) {
                cartManager.saveCart(cart);
                createScreen(cart);
            }
        } else if (requestCode == REQUEST_LOGIN_FROM_CART) {
            showLoadingDialog();

            // After login, a cart carrying only the remembered id (or no id when cartId is null)
            // is fetched again for the now logged-in client.
            Cart cart = new Cart();

            if (cartId != null)cart.setId(cartId);

            CartService.getInstance(this).getCart(cart, getCartReturn);
        } else if (requestCode == REQUEST_GIFT) {
            final Cart cart = cartManager.getCart();
            if (cart != null) {
                createScreen(cart);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        // The clear-cart icon is tinted like the navigation icon; finishActionmode repeats this
        // when it re-inflates the menu.
        menu.findItem(R.id.clear_cart_item).setIcon(tintNavigationIcon(menu.findItem(R.id.clear_cart_item).getIcon()));

        if( cart != null) {
            // An empty cart calls emptyCart, which clears this freshly inflated menu, so no clear
            // action is offered.
            if ( (cart.getItems() != null) && (cart.getItems().size() == 0) ) {
                emptyCart();
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // In selection mode Home only ends the mode; otherwise it closes the screen.
            if (!actionMode) {
                finish();
            } else {
                finishActionmode();
            }
            return true;
        }

        if (item.getItemId() == R.id.menu_delete_item) {
            createDialogDeleteItens();
        }

        if (item.getItemId() == R.id.clear_cart_item) {
            createDialogClearCart();
        }

        // Delete and clear items still fall through to super after opening their dialog.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with initialize in onResume, so the external APIs are set up again on each
        // resume.
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Redraws the footer and the list only; it does not save, so callers that change the cart save
     * it themselves.
     */
    protected void createScreen(final Cart cart) {
        footer.setCart(cart);

        adapter.setItem(cart);
    }

    /**
     * Clears the selection, restores the cart title and menu, and re-tints the clear icon. It also
     * runs after each delete result.
     */
    private void finishActionmode() {
        adapter.clearDeleteItens();

        actionMode = false;
        setTitle(getResources().getString(R.string.screen_name_cart));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_cart);
        getToolbar().getMenu().findItem(R.id.clear_cart_item).setIcon(tintNavigationIcon(getToolbar().getMenu().findItem(R.id.clear_cart_item).getIcon()));
    }

    private void createToolbar() {
        setTitle(getResources().getString(R.string.screen_name_cart));

        setDisplayHomeAsUpEnabled(true);
    }

    private void implementRecyclerViewClickListeners() {
        // A tap selects only while in selection mode; a long press always selects, so it is what
        // starts the mode.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(final View view, final int position) {
                if (actionMode) {
                    onListItemSelect(position);
                }
            }

            @Override
            public void onLongClick(final View view, final int position) {
                onListItemSelect(position);
            }
        }));
    }


    protected void onListItemSelect(final int position) {
        // The last adapter position is never selectable: with 4 adapter items, positions 0 to 2
        // toggle and position 3 is ignored.
        if (position >= adapter.getItemCount() - 1) {
            return;
        }

        adapter.selectedCartItem(position);
        // The adapter toggles the row first; if that leaves nothing selected while in selection
        // mode, the mode ends.
        final boolean selectMode = (adapter.getDeleteItens().size() > 0 ? true : false);

        if (!selectMode && actionMode) {
            finishActionmode();
            return;
        }

        // The title shows the plural form for the selected count, for example 2 selected items.
        setTitle(getResources().getQuantityString(R.plurals.quantity_select_delete_cart_item,
                adapter.getDeleteItens().size(),
                adapter.getDeleteItens().size()));

        // On the first selection the delete menu replaces the cart menu, and the whole adapter is
        // notified so every row redraws in selection state.
        if (!actionMode) {
            getToolbar().getMenu().clear();
            getToolbar().inflateMenu(R.menu.menu_delete);
            updateColor();

            actionMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    private void createDialogClearCart() {
        final MibevelDialog dialog = new MibevelDialog(CartActivity.this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.label_warning);
        dialog.setDescription(R.string.text_dialog_cart_clear_cart);

        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();

                // Clearing reports every adapter item in one removal event with a null name, then
                // deletes them all in a single request. The result goes to deleteProductsReturn.
                ExternalApis.INSTANCE.sendRemoveProductFromCart(null,
                        getContext().getString(R.string.action_cart_all_products_delete),
                        adapter.getCartItems());
                CartService.getInstance(CartActivity.this).deleteProducts(adapter.getCartItems(), deleteProductsReturn);

                showLoadingDialog();
            }
        });

        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Success delegates to the public deleteProductsReturn method; on error, selection mode stays
     * on so the user can retry.
     */
    CartCallback.CartReturn deleteProductsReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            deleteProductsReturn(cart);
        }

        @Override
        public void returnError(@NonNull MibevelError mibevelError) {
            dismissLoadingDialog();

            showError(mibevelError);
        }

    };

    private void createDialogDeleteItens() {
        final MibevelDialog dialog = new MibevelDialog(CartActivity.this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.title_dialog_cart_delete_itens);
        dialog.setDescription(R.string.text_dialog_cart_delete_itens);

        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();

                // More than one selected item sends a count-only event; a single item sends its
                // name with the delete action label.
                if (adapter.getDeleteItens().size() > 1) {
                    ExternalApis.INSTANCE.sendRemoveProductsFromCart(adapter.getDeleteItens().size());
                } else {
                    ExternalApis.INSTANCE.sendRemoveProductFromCart(
                            adapter.getDeleteItens().get(0).getName(),
                            getContext().getString(R.string.action_android_cart_delete),
                            null
                    );
                }

                CartService.getInstance(CartActivity.this).deleteProducts(adapter.getDeleteItens(), deleteProductsReturn);

                showLoadingDialog();
            }
        });

        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Selection mode ends even when the cart is null; only a non-null cart is saved and redrawn.
     */
    public void deleteProductsReturn(final Cart cart) {
        finishActionmode();

        if ((cart != null)) {
            setReturnCart(cart);
        }

        dismissLoadingDialog();
    }

    @Override
    public void updateCartItem(final List<CartItem> items) {
        // An empty list returns early without showing a loading dialog.
        if (items.size() == 0) {
            return;
        }

        showLoadingDialog();

        // The notification is told before the request starts and again on success or failure in
        // updateProductReturn.
        getProductNotification().beginUpdateProduct();
        CartService.getInstance(this).updateProduct(items, updateProductReturn);
    }

    protected CartCallback.CartReturn updateProductReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            getProductNotification().successUpdateProduct(cart);
            genericCartReturn.returnSuccess(cart);
        }

        @Override
        public void returnError(@NonNull MibevelError mibevelError) {
            // On failure the list is reset to the cart the notification memorized, so the view
            // goes back to its state before the edit. This cart is not saved.
            if (getProductNotification() instanceof CartProductNotification) {
                updateCartQuantity(((CartProductNotification)getProductNotification()).getCurrentMemorized());
            }

            getProductNotification().failUpdateProduct(mibevelError);
            genericCartReturn.returnError(mibevelError);
        }
    };

    @Override
    public void deleteCartItem(final List<CartItem> item, String screenName) {

        // Only the first item's name is reported, though every item in the list is sent for
        // deletion.
        ExternalApis.INSTANCE.sendRemoveProductFromCart(
            item.get(0).getName(),
            screenName,
            null
        );
        showLoadingDialog();

        CartService.getInstance(this).deleteProducts(item, deleteProductsReturn);
    }

    @Override
    public void applyCoupon(final String couponCode) {
        showLoadingDialog();

        final Coupon coupon = new Coupon();
        coupon.setCartId(cartManager.getCartId());
        coupon.setCode(couponCode);
        CartService.getInstance(this).addCoupon(coupon, couponCartReturn);
    }

    protected CartCallback.CartReturn couponCartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            // When the coupon yields a gift, a gift dialog opens; its callback redraws from the
            // repository's cart. The generic return below still runs right away.
            final Gift gift = CartCouponHelper.getGiftByCoupon(cart);
            if (gift != null) {
                GiftDialogBuilder.INSTANCE.open(
                    getContext(),
                    Collections.singletonList(gift),
                    true,
                    () -> {
                        setReturnCart(CartRepository.Companion.getInstance().getCart());
                        return null;
                    }
                );
            }
            // The coupon event is sent only when the returned cart carries a coupon.
            if (cart.getCoupon() != null) {
                ExternalApis.INSTANCE.sendAddCoupon(cart.getCoupon().getCode());
            }

            genericCartReturn.returnSuccess(cart);
        }

        @Override
        public void returnError(@NonNull MibevelError mibevelError) {
            genericCartReturn.returnError(mibevelError);
        }
    };

    @Override
    public void addEmployee(final String couponCode) {
        showLoadingDialog();

        final Employee employee = new Employee();
        employee.setCode(couponCode);
        employee.setCartId(cartManager.getCartId());

        CartService.getInstance(this).addEmployee(employee, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(@NonNull final Cart cart) {
                dismissLoadingDialog();
                ExternalApis.INSTANCE.addEmployee(couponCode);
                if (cart != null) {
                    // The first server message is shown as a toast only when one exists and its
                    // text is not empty.
                    if ((cart.getMessages() != null)
                            && (cart.getMessages().size() > 0)
                            && !TextUtils.isEmpty(cart.getMessages().get(0).getMessage())) {
                        Toast.makeText(CartActivity.this, cart.getMessages().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    setReturnCart(cart);
                }
            }

            @Override
            public void returnError(@NonNull MibevelError mibevelError) {
                dismissLoadingDialog();
                showError(mibevelError);
            }
        });
    }

    @Override
    public void removeEmployee(final Employee employee) {
        showLoadingDialog();
        CartService.getInstance(this).removeEmployee(employee, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(@NonNull final Cart cart) {
                dismissLoadingDialog();
                if (cart != null) {
                    setReturnCart(cart);
                }
            }

            @Override
            public void returnError(@NonNull MibevelError mibevelError) {
                dismissLoadingDialog();
                showError(mibevelError);
            }
        });
    }


    @Override
    public void calculateFreight(final String zipCore) {
        showLoadingDialog();

        // The continue button serves as the view anchor for hiding the keyboard.
        Methods.hideKeyboard(this, btn_continue_shopping);

        final ClientAddress address = new ClientAddress();
        address.setCartId(cartManager.getCartId());
        // The postal code is sent as an address tied to the current cart id; the returned cart
        // carries the freight result.
        address.setPostalCode(zipCore);

        CartService.getInstance(this).addAddress(address, genericCartReturn);
    }

    @Override
    public void clickGift() {
        final Intent intent = new Intent(this, GiftActivity.class);
        startActivityForResult(intent, REQUEST_GIFT);
    }

    @Override
    public boolean getActionMode() {
        return actionMode;
    }

    /**
     * Sends the item as JSON under the offering screen's key; the result arrives under
     * REQUEST_OFFERING.
     */
    @Override
    public void startOffering(final CartItem offerings) {
        final Intent offeringAct = new Intent(this, OfferingActivity.class);

        final String json = new Gson().toJson(offerings);
        offeringAct.putExtra(OfferingActivity.Companion.getOFFERINGS(), json);
        startActivityForResult(offeringAct, REQUEST_OFFERING);
    }


    /**
     * Same as startOffering, plus a flag asking the offering screen to suggest the higher-priced
     * option.
     */
    private void startOfferingWithSuggestion(final CartItem offeringsList) {
        final Intent offeringAct = new Intent(this, OfferingActivity.class);

        offeringAct.putExtra(OfferingActivity.Companion.getOFFERINGS(), new Gson().toJson(offeringsList));
        offeringAct.putExtra(OfferingActivity.Companion.getSUGGEST_HIGH_PRICE_EXTRA(), true);
        startActivityForResult(offeringAct, REQUEST_OFFERING);
    }

    @Override
    public void addOffering(final Offering offering, final int position) {
        showLoadingDialog();

        // The caller's Offering object is changed in place to carry the cart id and list position
        // before it is sent.
        offering.setCartId(cartManager.getCartId());
        offering.setPosition(position);
        CartService.getInstance(this).addOffering(offering, genericCartReturn);
    }

    @Override
    public void removeOffering(final CartItem item, final int position) {
        showLoadingDialog();

        // Removal builds a new Offering keyed by the item's SKU id, position and cart id.
        final Offering offering = new Offering();

        offering.setPosition(position);
        offering.setCartId(cartManager.getCartId());
        offering.setOfferingId(item.getSkuId());
        CartService.getInstance(this).removeOffering(offering, genericCartReturn);
    }

    /**
     * Common ending for most cart-changing calls; the coupon and quantity callbacks also delegate
     * to it after their own steps.
     */
    protected CartCallback.CartReturn genericCartReturn = new CartCallback.CartReturn() {

        @Override
        public void returnSuccess(@NonNull final Cart cart) {
            setReturnCart(cart);

            dismissLoadingDialog();
        }

        @Override
        public void returnError(@NonNull MibevelError mibevelError) {
            dismissLoadingDialog();

            showError(mibevelError);
        }
    };

    @Override
    public void clickCartItem(final CartItem item) {
        // While selecting, taps must not open the product page.
        if (actionMode) {
            return;
        }
        openProductHelper.open(item);
    }

    @Override
    public void showAvailableFreights(final List<? extends FreightByGroup> freightByGroup, final String postalCode) {
        final FreightSimulationDialog fsd = new FreightSimulationDialog(getContext(), postalCode, freightByGroup);
        fsd.show();
    }

    @Override
    public void onGenericInteraction(@NonNull final Object item) {
        // The subscription view may be absent, in which case nothing happens; its callback redraws
        // from cartManager's stored cart.
        final SubscriptionCartItemView subsView = SubscriptionCartItemView.Companion.getInstance();
        if (subsView != null) {
            subsView.onCartItemInteraction(this, item, this, this, () -> {
                createScreen(cartManager.getCart());
                return null;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cart and id are refreshed on every resume, so changes made on other screens show before
        // init decides how to draw.
        cart = cartManager.getCart();
        cartId = cartManager.getCartId();

        init();

        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_cart));

        if (cart != null) {
            ExternalApis.INSTANCE.sendStartCart(cart);
        }
    }

    /**
     * Saving comes before drawing, so later reads from cartManager match the screen. A null or
     * empty item list switches to the empty layout, and pending cart messages are then consumed.
     */
    private void setReturnCart(Cart cart) {
        cartManager.saveCart(cart);

        createScreen(cart);
        if (cart.getItems() == null || cart.getItems().size() <= 0) {
            emptyCart();
        }

        consumeCartMessages();
    }

    public void emptyCart() {
        // Clearing the toolbar menu removes the delete and clear actions while the cart is empty.
        getToolbar().getMenu().clear();

        RelativeLayout emptyCartLayout = (RelativeLayout) findViewById(R.id.empty_cart);
        emptyCartLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        cartFooterInformation.setVisibility(View.GONE);
    }

    /**
     * Return the notification interface for this activity
     */
    private CartProductNotificationInterface getProductNotification() {
        // Created on first use with the activity field, which onCreate sets.
        if (mProductNotification == null) {
            mProductNotification = new CartProductNotification(activity);
        }

        return mProductNotification;
    }

    /**
     * Redraws only the list, without the footer or storage.
     */
    private void updateCartQuantity(Cart cartItems) {
        adapter.setItem(cartItems);
    }

    /**
     * Returns the shared CartRepository instance, a different object from the cartManager field.
     */
    private CartRepository getCartManager() {
        return CartRepository.Companion.getInstance();
    }
}
