/*
 * Builds the store's home screen. On create it hands any app link, deep link or pending push to
 * the redirect helpers, and reads an optional home id and a Gson-serialized redirect from the
 * extras. It then inflates the home layout and asks the home manager for the home model, whose
 * sorted elements become widgets appended to one vertical layout according to their type code.
 * Permissions wanted by the external APIs and the geofence manager are gathered into one set, and
 * the permission result then starts the pending services. An optional cart footer is refreshed on
 * every resume and on each cart quantity emission, and that subscription is disposed in onDestroy.
 */
package br.com.mibevel.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import br.com.mibevel.base.dialog.AdvertisementsBannerDialog;
import br.com.mibevel.base.dialog.AppUpgradeDialog;
import br.com.mibevel.base.interfaces.ScrollViewInterface;
import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.base.utils.FastGridProductImplement;
import br.com.mibevel.base.utils.GeoFenceManager;
import br.com.mibevel.base.widget.MibevelBannerAsymmetric;
import br.com.mibevel.base.widget.MibevelBannerElement;
import br.com.mibevel.base.widget.MibevelBannerHorizontalCircleList;
import br.com.mibevel.base.widget.MibevelBannerHorizontalList;
import br.com.mibevel.base.widget.MibevelBannerList;
import br.com.mibevel.base.widget.MibevelBannerPipeColon;
import br.com.mibevel.base.widget.MibevelBannerRow;
import br.com.mibevel.base.widget.MibevelExpandableProductList;
import br.com.mibevel.base.widget.MibevelHorizontalCategoryList;
import br.com.mibevel.base.widget.MibevelHorizontalProductList;
import br.com.mibevel.base.widget.MibevelShortcut;
import br.com.mibevel.base.widget.MibevelVerticalProductList;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cart.utils.OpenProductHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.home.manager.HomeManager;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.Home;
import br.com.mibevel.provider.model.HomeElement;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Push;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.push.manager.PushManager;
import br.com.mibevel.push.utils.PushRedirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.AppLinkRedirect;
import br.com.mibevel.redirect.utils.DeepLinkRedirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.model.SalesChannelSimple;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.DeviceUtil;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.helper.PermissionHelperOld;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the banner listener, which supplies onBannerClick and isOpenByThatRedirect, and the
 * scroll interface, which supplies scrollToView. This lets every home widget built below pass this
 * activity back as its callback target.
 */
public class HomeActivity extends NavigationMenuActivity implements MibevelBannerElement.Listener, ScrollViewInterface {

    /**
     * Holds a Redirect serialized as JSON. onCreate parses it into fromRedirect, which
     * isOpenByThatRedirect then compares against.
     */
    public static final String EXTRA_FROM_REDIRECT = "ExtraFromRedirect";
    /**
     * When this extra is absent, homeId stays null and createScreen passes that null to the home
     * manager.
     */
    public static final String EXTRA_HOME_ID = "ExtraHomeId";
    /**
     * An intent whose data is set and whose flag is true is evaluated as an app link. Because the
     * data is still present afterwards, the same intent then also passes the deep link check.
     */
    public static final String EXTRA_IS_FROM_ACTION_VIEW = "IsFromActionView";
    /**
     * One request code is shared by every product screen opened from banners, links, pushes and
     * the product helpers. This lets onActivityResult offer each result to openProductHelper
     * first.
     */
    private static final int PRODUCT_ACTIVITY_REQUEST = 7894;

    // Set after the first back press; a second press within the delay closes the app
    private boolean exit = false;
    /**
     * True between onResume and onPause.
     */
    private boolean isActivityVisible = false;
    private boolean needFavoriteUpdate = false;
    /**
     * Set in onCreate only when the external APIs ask for permissions. It decides whether those
     * APIs are re-initialized once the permission result arrives.
     */
    private boolean hasExternalPermission = false;

    /**
     * When set, the next onResume reloads the home through createScreen and then clears the flag.
     */
    boolean recreateScreen = false;

    private CartManager cartManager;
    /**
     * Assigned only when the footer setting is on, so it may still be null when onDestroy runs.
     */
    private Disposable cartQuantityDisposable;
    /**
     * The change button and the name label are looked up again by each configure method before
     * use, so these fields hold whichever lookup ran last.
     */
    MibevelButton change_btn;
    TextView seller_changer_name;
    View contentView;
    protected RelativeLayout seller_changer;
    NestedScrollView scrollView;

    private Context context;
    private LinearLayout linearLayout;

    private RelativeLayout searchbar_container;

    /**
     * Field initializers run in declaration order. This helper must stay above openProductHelper
     * and listener, or they would receive null.
     */
    protected final CartProductActivityHelper helper = new CartProductActivityHelper(this);
    private String homeId = null;
    private Redirect fromRedirect = null;

    /**
     * Wraps product screen launches so their results can be recognised by PRODUCT_ACTIVITY_REQUEST
     * in onActivityResult.
     */
    private final OpenProductHelper openProductHelper = new OpenProductHelper(this, helper, PRODUCT_ACTIVITY_REQUEST);
    /**
     * Passed to the product list widgets so that taps on products go through the cart helper and
     * openProductHelper.
     */
    private final FastGridProductImplement listener = new FastGridProductImplement(this, helper, openProductHelper);

    /**
     * On success it closes the loading dialog and stores the returned cart in the cart manager. On
     * error it closes the dialog and shows the error instead.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        public void returnSuccess(@NonNull Cart responseClass) {
            HomeActivity.this.dismissLoadingDialog();
            HomeActivity.this.cartManager.saveCart(responseClass);
        }

        public void returnError(@NonNull MibevelError mibevelError) {
            HomeActivity.this.dismissLoadingDialog();
            HomeActivity.this.showError(mibevelError);
        }
    };

    /**
     * Receives the home model requested by createScreen. Its elements are sorted in place by their
     * own ordering before any view is built, so widgets appear in that order, not in the order
     * they arrived.
     */
    private final ServiceObserver<Home> homeCallback = new ServiceObserver<Home>(Home.class) {
        @Override
        public void onSuccess(Home model) {
            HomeActivity.this.dismissLoadingDialog();
            Collections.sort(model.getElements());
            HomeActivity.this.addViewsInHome(model);
        }

        @Override
        public void onError(@NonNull MibevelError mibevelError) {
            HomeActivity.this.dismissLoadingDialog();
            HomeActivity.this.showError(mibevelError);
        }
    };

    /**
     * The Disposable returned by the cart quantity subscribe call is kept and disposed in
     * onDestroy.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A set, so a permission asked for by more than one source is requested only once, in the
        // single request made later in onCreate.
        HashSet<String> permissionSet = new HashSet<>();

        List<String> listExtraPermission = ExternalApis.INSTANCE.requirePermissions();
        // An empty list leaves hasExternalPermission false, so the external APIs are not
        // re-initialized after the permission result.
        if(listExtraPermission.size() > 0){
            hasExternalPermission = true;
            permissionSet.addAll(listExtraPermission);
        }

        ExternalApis.INSTANCE.firstOpenAfterInstallAppWithLink(getApplication(), this);

        // App links are evaluated before deep links and pushes, so each of these redirects can
        // start its own screen from this one create call.
        if (hasAppLink(getIntent())) {
            processAppLink(getIntent());
        }

        // Captured before processDeepLink clears the intent data, so the deep link open event
        // below can still be sent.
        boolean openedWithLinkData = hasDeepLink(getIntent());
        if (openedWithLinkData) {
            processDeepLink(getIntent());
        }

        if (hasPush()) {
            processPush();
        }

        // Must be set before the cart callbacks run, since cartReturn and the forced cart load
        // both go through it.
        cartManager = CartManager.INSTANCE;

        if (this.getIntent() != null) {
            if (openedWithLinkData) {
               ExternalApis.INSTANCE.sendDeepLinkOpen(HomeActivity.this);
            }
            if (this.getIntent().hasExtra(EXTRA_HOME_ID)) {
                this.homeId = this.getIntent().getStringExtra(EXTRA_HOME_ID);
            }
            // Malformed JSON is swallowed and leaves fromRedirect null. isOpenByThatRedirect then
            // falls back to its fixed type check.
            if (this.getIntent().hasExtra(EXTRA_FROM_REDIRECT)) {
                try {
                    this.fromRedirect = new Gson().fromJson(this.getIntent().getStringExtra(EXTRA_FROM_REDIRECT), Redirect.class);
                } catch (Exception ignored) { }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout frameLayout = findViewById(R.id.activity_container);
        // Inflated without attaching, then inserted at index 0, so the home content comes before
        // any children the base layout already placed in the container.
        contentView = inflater.inflate(R.layout.activity_home, frameLayout, false);
        this.context = this;
        this.linearLayout = contentView.findViewById(R.id.home_linear);
        frameLayout.addView(contentView, 0);
        // The scroll view is looked up only after the inflated content has been added, because it
        // belongs to that layout.
        this.scrollView = findViewById(R.id.scroll_list);

        String searchPlaceholder = StoreConfig.getString(ConfigurationEnum.searchPlaceholderText);
        // A null or empty configured text keeps the button's layout text.
        if(searchPlaceholder != null && !searchPlaceholder.isEmpty()){
            Button open_search_btn = findViewById(R.id.open_search_btn);
            open_search_btn.setText(searchPlaceholder);
        }

        AdvertisementsBannerDialog.openStartUpBanner(HomeActivity.this);

        AppUpgradeDialog.openStartUpDialog(HomeActivity.this);

      // Each feature either queues its permissions when it is enabled but cannot start yet, or
      // starts now when it can start and is not running. Queued ones are started in
      // onRequestPermissionsResult.
      if(GeoFenceManager.INSTANCE.isLocalizationEnabled() && !GeoFenceManager.INSTANCE.canInitLocalization(this)) {
            permissionSet.addAll(GeoFenceManager.INSTANCE.getPermissionLocalization());
        }else if(GeoFenceManager.INSTANCE.canInitLocalization(this) && !GeoFenceManager.INSTANCE.isLocalizationStarted()) {
            GeoFenceManager.INSTANCE.initLocalization(this);
        }

        if(GeoFenceManager.INSTANCE.isGeoFenceEnabled() && !GeoFenceManager.INSTANCE.canInitGeoFence(this)) {
            permissionSet.addAll(GeoFenceManager.INSTANCE.getPermissionGeoFence());
        }else if(GeoFenceManager.INSTANCE.canInitGeoFence(this) && !GeoFenceManager.INSTANCE.isGeoFenceStarted()) {
            GeoFenceManager.INSTANCE.initGeoFence(this);
        }

        // The advertising id is read on a background thread, because the Play services call
        // blocks. Any failure leaves the id null, and onPostExecute runs on the main thread with
        // that value.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the info lookup failed, adInfo is null and getId throws. The catch then
                // leaves id as null.
                String id = null;
                try {
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {

               ExternalApis.INSTANCE.sendOpenViewHomeAfterSendDevice();

                // Stores the id, possibly null, as the device's analytics identifier.
                DeviceUtil.setDevice(HomeActivity.this, DeviceUtil.InfoType.GoogleAnalyticsId, id, false);
            }
        }.execute();


        // Forces a fresh cart load. Addresses are sent to the external APIs only when the cart has
        // items, and the cart's client is registered as the push external user id.
        cartManager.forceGetCart(new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart model) {
                if (model.getItems().size() > 0) {
                    ExternalApis.INSTANCE.sendAddAddress(model.getShipping().getAvailableAddresses());
                }
                OneSignal.setExternalUserId(model.getClient());
                HomeActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onError(@NotNull MibevelError mibevelError) {
                HomeActivity.this.dismissLoadingDialog();
                HomeActivity.this.showError(mibevelError);
            }
        });

        this.seller_changer = findViewById(R.id.seller_changer);

        // The seller strip is driven by the first matching source: the white label store, then the
        // telesales login setting, then the sales channel. With none of these, the strip is
        // hidden.
        if (SellerWhiteLabelManager.Companion.getInstance().hasSellerWhiteLabel()) {
            configureSellerWhiteLabel();
        } else if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowTeleSalesLogin)) {
            checkTeleSalesCredentials();
            this.seller_changer.setVisibility(View.VISIBLE);
        } else if (SalesChannelController.INSTANCE.hasSalesChannel()) {
                configureSalesChannel();
                this.seller_changer.setVisibility(View.VISIBLE);
        } else {
            this.seller_changer.setVisibility(View.GONE);
        }

        this.searchbar_container = findViewById(R.id.searchbar_container);
        checkSearchBar();

        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_home));

        // Runs whichever branch was chosen above. When credentials are stored, it overwrites the
        // strip's name text and the change button's click action.
        checkTeleSalesCredentials();

        // Starts the home load after the header views are set up. The loading dialog it shows is
        // closed by homeCallback.
        this.createScreen();

        // Request code 50 is the one onRequestPermissionsResult reacts to.
        PermissionHelperOld.checkAndRequestMultiplePermission(this, 50 , permissionSet);

        // Setup footer button
        if (StoreConfig.getBoolean(ConfigurationEnum.showTotalAndGoToCartButton)) {
            this.setupFooterButton();
            // Each emission rebuilds the footer, so the total follows cart changes while the
            // activity exists.
            cartQuantityDisposable = CartManager.INSTANCE.getCartProductQuantityObservable().subscribe(new Consumer<Cart>() {
                @Override
                public void accept(Cart cart) throws Exception {
                    HomeActivity.this.setupFooterButton();
                }
            });
        }
    }

    /**
     * Clears previous widgets first, so a reload from onResume does not append a second copy of
     * the home.
     */
    private void createScreen() {
        if (this.linearLayout.getChildCount() > 0) {
            this.linearLayout.removeAllViews();
        }
        showLoadingDialog();
        // Passes homeId as read from the extras, which may be null, to the home manager.
        this.getHomeManager().getHome(this.homeId, true, this.homeCallback);
    }

    /**
     * Each call finds the footer views again, resets the click action and rewrites the price from
     * the cart manager's total. Repeated calls only refresh the same views.
     */
    private void setupFooterButton() {
        ViewGroup footerInformation = this.findViewById(R.id.home_cart_footer_information);
        footerInformation.setVisibility(View.VISIBLE);

        MibevelButton footerAction = this.findViewById(R.id.home_cart_footer_information_button);
        footerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectController.redirect(HomeActivity.this.context, ModuleName.CART);
            }
        });

        TextView footerPrice = this.findViewById(R.id.home_cart_footer_information_price);
        footerPrice.setText(PriceFormatter.format(CartManager.INSTANCE.getTotal()));
    }

    /**
     * A null store hides the button, the strip and the name. Otherwise the strip is shown without
     * its icon, the button takes the navigation bar colors, and a click reopens store selection
     * with CHOOSE_ANOTHER_STORE set.
     */
    protected void configureSellerWhiteLabel() {
        StoreSwlModel sellerWhite = SellerWhiteLabelManager.Companion.getInstance().getSellerWhiteLabelStore();

        if (sellerWhite == null) {
            this.change_btn = this.findViewById(R.id.change_btn);
            this.seller_changer_name = this.findViewById(R.id.seller_changer_name);
            this.change_btn.setVisibility(View.GONE);
            this.seller_changer.setVisibility(View.GONE);
            this.seller_changer_name.setVisibility(View.GONE);
            return;
        }

        this.seller_changer.setVisibility(View.VISIBLE);

        this.seller_changer_name = this.findViewById(R.id.seller_changer_name);
        ImageView imageView = this.findViewById(R.id.imageView3);
        imageView.setVisibility(View.GONE);

        // The label is the resource text, a space, then the store name. For a label "Store:" and a
        // name "Centro", it reads "Store: Centro".
        String string = this.getContext().getString(R.string.seller_whitelabel_home_activity) + " " +
                sellerWhite.getStoreName();

        this.seller_changer_name.setText(string);

        this.change_btn = this.findViewById(R.id.change_btn);
        change_btn.setCustomColor(getMibevelTheme().getNavigationBarColor().getFormattedColor());
        change_btn.setTextColor(getMibevelTheme().getNavigationBarItensColor().getFormattedColor());

        this.change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this.getContext(), SellerWhiteLabelActivity.class);
                intent.putExtra("CHOOSE_ANOTHER_STORE", true);
                HomeActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Returns early when no channel is selected. The caller still makes the strip visible, so it
     * then shows the layout's default texts.
     */
    protected void configureSalesChannel() {
        SalesChannelSimple saleschannel = SalesChannelController.INSTANCE.getSelectedSalesChannel();

        if (saleschannel == null) {
            return;
        }

        this.seller_changer_name = this.findViewById(R.id.seller_changer_name);
        this.change_btn = this.findViewById(R.id.change_btn);
        change_btn.setCustomColor(getMibevelTheme().getNavigationBarColor().getFormattedColor());
        change_btn.setTextColor(getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
        this.seller_changer_name.setText(saleschannel.getName());

        // The icon is loaded with Glide only when the channel has one; otherwise the layout's
        // image stays.
        if (!TextUtils.isEmpty(saleschannel.getIcon())) {
            ImageView imageView = this.seller_changer.findViewById(R.id.imageView3);
            Glide.with(this).load(saleschannel.getIcon()).into(imageView);
        }

        this.change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Pressing the change button logs off the current sales channel.
               SalesChannelController.INSTANCE.logoffSalesChannel(HomeActivity.this);
            }
        });
    }
    /**
     * A missing key yields the default "", so nothing changes. Stored JSON is parsed and passed to
     * the service config, and the greeting is formatted with the credentials' utm value.
     */
    private void checkTeleSalesCredentials() {
        Gson gson = new Gson();
        SharedPreferences shared = MibevelConfig.getInstance().getSharedPreferences(this.context);
        String jsonTele = shared.getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, "");
        if (!TextUtils.isEmpty(jsonTele)) {
            TeleSalesCredentials credentials = gson.fromJson(jsonTele, TeleSalesCredentials.class);
            MibevelServiceConfig.setTeleSalesCredentials(credentials);

            this.seller_changer_name = this.findViewById(R.id.seller_changer_name);
            this.change_btn = this.findViewById(R.id.change_btn);
            this.seller_changer_name.setText(getResources().getString(R.string.greeting_navigation_header_telesales, credentials.getUtm()));

            this.change_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, TeleSalesSellerSelect.class);
                    HomeActivity.this.startActivity(intent);
                }
            });
        }

    }

    /**
     * The same setting also hides the search item in onCreateOptionsMenu, so only one search entry
     * point is shown.
     */
    private void checkSearchBar() {
        boolean shouldShow = StoreConfig.getBoolean(ConfigurationEnum.shouldShowSearchInNavbar);
        if (shouldShow) {
            this.searchbar_container.setVisibility(View.VISIBLE);
            int color = this.getMibevelTheme().getButtonPrimaryColor().getFormattedColor();
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            ContextCompat.getDrawable(this,
                    R.drawable.ic_action_search).setColorFilter(color, mode);

            Button btn = this.findViewById(R.id.open_search_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectController.redirect(HomeActivity.this, ModuleName.SEARCH);
                }
            });

        } else {
            this.searchbar_container.setVisibility(View.GONE);
        }
    }

    /**
     * The footer is refreshed on every resume because the cart may have changed in another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(recreateScreen) {
            createScreen();
            recreateScreen = false;
        }
        this.isActivityVisible = true;
        if(needFavoriteUpdate) {
            needFavoriteUpdate = false;
        }

        // Setup footer button
        if (StoreConfig.getBoolean(ConfigurationEnum.showTotalAndGoToCartButton)) {
            this.setupFooterButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The external APIs are disposed with this activity each time it leaves the foreground.
        ExternalApis.INSTANCE.dispose(this);
        this.isActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so no later cart emission can touch this activity's
        // views.
        if (cartQuantityDisposable != null) {
            cartQuantityDisposable.dispose();
            cartQuantityDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * Both icons are tinted for the navigation bar. The search item is hidden when the inline
     * search bar is shown instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_home, menu);

        MenuItem cartItem = menu.findItem(R.id.open_cart);
        Drawable icon = tintNavigationIcon(cartItem.getIcon());
        cartItem.setIcon(icon);

        MenuItem item = menu.findItem(R.id.menu_item_search);
        Drawable drawable = tintNavigationIcon(item.getIcon());
        item.setIcon(drawable);

        boolean shouldShow = StoreConfig.getBoolean(ConfigurationEnum.shouldShowSearchInNavbar);
        if (shouldShow) {
            menu.findItem(R.id.menu_item_search).setVisible(false);
        }

        // Only the first menu built is stored in the global config. A later home instance keeps
        // that earlier item.
        if (MibevelConfig.getInstance().getCartItem() == null) {
            MibevelConfig.getInstance().setCartItem(cartItem);
        }

        this.helper.configureNavigationCartIcon(cartItem);

        this.updateColor();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_search) {
            RedirectController.redirect(this, ModuleName.SEARCH);
            return true;
        } else if (id == R.id.open_cart) {
            RedirectController.redirect(this, ModuleName.CART);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The product helper returns true for results it consumes. Those results are not passed on to
     * super.
     */
    @Override
    protected void onActivityResult (int requestCode,
                                     int resultCode,
                                     Intent data)
    {
        if(openProductHelper.onActivityResult(requestCode,resultCode,data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the activity was opened from a redirect, a model matches only if its type is the same.
     * Otherwise only type 9 matches. With fromRedirect of type 3, a model of type 3 gives true and
     * a model of type 9 gives false.
     */
    @Override
    public boolean isOpenByThatRedirect(@NonNull Redirect model) {
        return (this.fromRedirect != null) ? this.fromRedirect.getType() == model.getType() : model.getType() == 9;
    }

    /**
     * The first back press closes an open drawer. With the drawer closed, the first press shows
     * the toast and arms exit, and a second press within the window finishes the whole task.
     */
    @Override
    public void onBackPressed() {
        if (this.isNavigationDrawerOpen()) {
            this.closeNavigationDrawer();
        } else {
            if (this.exit) {
                super.onBackPressed();
                this.finishAffinity();
                return;
            }
            // Shows alert message and destroy the activity when user pressed twice
            Toast.makeText(this, this.getString(R.string.close_msg), Toast.LENGTH_SHORT).show();
            this.exit = true;

            // After 3000 ms the flag resets, so a slower second press only shows the toast again.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.this.exit = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onBannerClick(Redirect redirect) {
        if (redirect == null) {
            return;
        }

        if (redirect.getType() == 0) {
            this.helper.getProductNotification().beginAddProduct();
            RedirectController.redirect(this, ModuleName.PRODUCT, PRODUCT_ACTIVITY_REQUEST, redirect.getSearchCriteria());
        } else {
            RedirectEvaluator.evaluate(this, redirect );
        }
    }

    /**
     * Null elements and unknown type codes are skipped. Types 6 and 8 share the row widget, types
     * 7 and 9 give the asymmetric banner the positions 0 and 1, and types 10 and 11 give the pipe
     * banner the positions 1 and 0. For example, type 9 leads to addViewBannerAsymmetric(item, 1).
     */
    protected void addViewsInHome(Home model) {
        for (HomeElement item : model.getElements()) {
            if (item == null) {
                continue;
            }

            // Element type codes as delivered in the home model
            switch (item.getType()) {
                case 0:
                    this.addViewBannerList(item);
                    break;
                case 1:
                    this.addViewBanner(item);
                    break;
                case 2:
                    this.addViewHorizontalProductList(item);
                    break;
                case 3:
                    this.addViewVerticalProductList(item);
                    break;
                case 4:
                    this.addViewHorizontalCategoryList(item);
                    break;
                case 5:
                    this.addViewShortcut(item);
                    break;
                case 6:
                case 8:
                    this.addViewBannersRow(item);
                    break;
                case 7:
                    this.addViewBannerAsymmetric(item, 0);
                    break;
                case 9:
                    this.addViewBannerAsymmetric(item, 1);
                    break;
                case 10:
                    this.addViewBannerPipeColon(item, 1);
                    break;
                case 11:
                    this.addViewBannerPipeColon(item, 0);
                    break;
                case 12:
                    this.addViewHorizontalBannerList(item);
                    break;
                case 13:
                    this.addViewHorizontalBannerCircleList(item);
                    break;
                case 14:
                    this.addVerticalModularProductList(item);
                    break;
                default:
                    break;
            }
        }

        // Returns to the top after building, so a reload does not leave the old scroll offset.
        this.scrollView.smoothScrollTo(0, 0);
    }

    private void addViewBannerList(HomeElement item) {
        MibevelBannerList banners = new MibevelBannerList(this, item.getBannerList(), this);
        this.linearLayout.addView(banners);
    }

    /**
     * Uses the element's single banner, while addViewBannersRow feeds the same row widget the
     * element's banner list.
     */
    private void addViewBanner(HomeElement item) {
        MibevelBannerRow banners = new MibevelBannerRow(this, item.getBanner(), this);
        this.linearLayout.addView(banners);
    }

    private void addViewHorizontalProductList(HomeElement item) {
        MibevelHorizontalProductList product = new MibevelHorizontalProductList(this, listener,  item.getHorizontalProductList());
        this.linearLayout.addView(product);
    }

    private void addViewHorizontalBannerList(HomeElement item) {
        MibevelBannerHorizontalList banner = new MibevelBannerHorizontalList(this, item.getBannerList(), this);
        this.linearLayout.addView(banner);
    }

    private void addViewHorizontalBannerCircleList(HomeElement item) {

        // Built through chained setters rather than a constructor, with this activity as the click
        // listener.
        MibevelBannerHorizontalCircleList banner = new MibevelBannerHorizontalCircleList(this).setListener(this).setBanners(item.getBannerList());
        this.linearLayout.addView(banner);
    }

    private void addViewVerticalProductList(HomeElement item) {
        MibevelVerticalProductList product = new MibevelVerticalProductList(this, listener,  item.getVerticalProductList());
        this.linearLayout.addView(product);
    }

    private void addViewHorizontalCategoryList(HomeElement item) {
        MibevelHorizontalCategoryList category = new MibevelHorizontalCategoryList(this, item.getHorizontalCategoryList());
        this.linearLayout.addView(category);
    }

    private void addViewShortcut(HomeElement item) {
        MibevelShortcut shortcut = new MibevelShortcut(this, item.getShortcut());
        this.linearLayout.addView(shortcut);
    }

    private void addViewBannersRow(HomeElement item) {
        MibevelBannerRow bannerRow = new MibevelBannerRow(this, item.getBannerList(), this);
        this.linearLayout.addView(bannerRow);
    }

    private void addViewBannerAsymmetric(HomeElement item, int itemPosition) {
        MibevelBannerAsymmetric bannerRow = new MibevelBannerAsymmetric(this, item.getBannerList(), itemPosition, this);
        this.linearLayout.addView(bannerRow);
    }

    private void addViewBannerPipeColon(HomeElement item, int itemPosition) {
        MibevelBannerPipeColon bannerRow = new MibevelBannerPipeColon(this, item.getBannerList(), itemPosition, this);
        this.linearLayout.addView(bannerRow);
    }

    private void addVerticalModularProductList(HomeElement item) {
        // The activity is passed twice, once as the context and again as a collaborator, together
        // with the product listener.
        MibevelExpandableProductList product = new MibevelExpandableProductList(this,  item.getVerticalProductList(), this, listener);
        this.linearLayout.addView(product);
    }

    /**
     * Only code 50 is handled, and grantResults are not read. Each service is started whenever it
     * is enabled and not yet running.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 50){
            if(hasExternalPermission)
                ExternalApis.INSTANCE.reInit();

            if(GeoFenceManager.INSTANCE.isLocalizationEnabled() && !GeoFenceManager.INSTANCE.isLocalizationStarted()) {
                GeoFenceManager.INSTANCE.initLocalization(this);
            }
            if(GeoFenceManager.INSTANCE.isGeoFenceEnabled() && !GeoFenceManager.INSTANCE.isGeoFenceStarted()) {
                GeoFenceManager.INSTANCE.initGeoFence(this);
            }
        }
    }

    private boolean hasAppLink(@Nullable Intent intent) {
        // All three conditions are required, so plain data without the flag counts only as a deep
        // link.
        return (intent != null && intent.getData() != null && intent.getBooleanExtra(EXTRA_IS_FROM_ACTION_VIEW, false));
    }

    private void processAppLink(@NonNull Intent intent) {
        Uri uri = intent.getData();
        AppLinkRedirect.eval(uri, this, PRODUCT_ACTIVITY_REQUEST);
    }

    private boolean hasDeepLink(@Nullable Intent intent) {
        // Any intent data counts, including an app link that was already evaluated.
        return (intent != null && intent.getData() != null);
    }

    private void processDeepLink(@NonNull Intent intent) {
        Uri uri = intent.getData();
        DeepLinkRedirect.eval(uri, this, PRODUCT_ACTIVITY_REQUEST);
        // Clearing the data means later reads of this intent in this instance no longer see the
        // link. onCreate records whether link data was present before this runs.
        intent.setData(null);
    }

    /**
     * Reads the pending push state from the push manager.
     */
    private boolean hasPush() {
        return this.getPushManager().hasPush();
    }

    private void processPush() {
        Push push = this.getPushManager().getPush();

        // Returns quietly if the manager yields no push even though hasPush was true.
        if (push == null) {
            return;
        }

        PushRedirect redirect = new PushRedirect(push);
        redirect.eval(this, PRODUCT_ACTIVITY_REQUEST);
    }

    /**
     * Protected, so a subclass can supply a different push manager.
     */
    protected PushManager getPushManager() {
        return PushManager.Companion.getInstance();
    }

    /**
     * Maps the view's rectangle into the linear layout's coordinates, then scrolls the scroll view
     * so the view's top lands at that offset. A view 40 px down inside a child whose top is 600 px
     * gives scrollTo(0, 640). The view must be a descendant of the layout.
     */
    @Override
    public void scrollToView(@NotNull View view) {
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        this.linearLayout.offsetDescendantRectToMyCoords(view, bounds);
        this.scrollView.scrollTo(0, bounds.top);
    }

    private HomeManager getHomeManager() {
        return HomeManager.Companion.getInstance();
    }

}
