/*
 * Wraps every subclass screen in a navigation drawer whose header shows the signed-in client and
 * whose list comes from the store's configured navigation menu. onCreate installs the drawer
 * layout with the superclass setContentView, and the overridden setContentView then inflates
 * subclass layouts into activity_container, so subclasses must call setContentView only after
 * super.onCreate. getMenu builds the entry list once for the adapter, and taps come back through
 * onRedirectClick, which closes the drawer and evaluates the redirect. onResume refreshes the
 * header and subscribes to login and logout events, and onPause disposes those subscriptions.
 */
package br.com.mibevel.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.NavigationMenuAdapter;
import br.com.mibevel.base.interfaces.NavigationMenuInterface;
import br.com.mibevel.base.utils.ClientProfileImageHelper;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.android.material.navigation.NavigationView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementing NavigationMenuAdapter.Listener lets the adapter report entry taps back through
 * onRedirectClick.
 */
public abstract class NavigationMenuActivity extends MibevelBaseActivity implements NavigationMenuAdapter.Listener, NavigationMenuInterface {

    /**
     * Created once in onCreate from getMenu and disposed in onDestroy; updateMenuItems only
     * rebinds it, so the entry list itself is never rebuilt.
     */
    private NavigationMenuAdapter navigationAdapter;

    /**
     * Parent of every subclass layout; the setContentView override depends on it having been found
     * in onCreate.
     */
    protected FrameLayout activity_container;
    protected DrawerLayout navigation_drawer;

    //Header items
    private TextView navigationHeaderUserName;
    private TextView navigationHeaderGreeting;
    private ImageView profileImage;

    /**
     * Links the drawer to the toolbar's navigation icon; onOptionsItemSelected and
     * setNavigationDrawerEnabled both act through it.
     */
    private ActionBarDrawerToggle toggle;

    /**
     * Set in onResume and disposed in onPause, so the header follows login changes only while the
     * screen is resumed.
     */
    @Nullable
    private Disposable onLoginDisposable = null;
    @Nullable
    private Disposable onLogoutDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass call is required here, because this class's override would inflate into
        // activity_container, which is still null at this point.
        super.setContentView(R.layout.activity_navigation_menu);

        setTitle(null);

        navigation_drawer = findViewById(R.id.nav_menu_drawer);
        activity_container = findViewById(R.id.activity_container);
        RecyclerView navigation_list = findViewById(R.id.nav_menu_list);

        View navigation_header_container = findViewById(R.id.nav_menu_header_container);
        navigationHeaderGreeting = navigation_header_container.findViewById(R.id.nav_menu_header_greeting);
        navigationHeaderUserName = navigation_header_container.findViewById(R.id.nav_menu_header_user_name);
        profileImage = navigation_header_container.findViewById(R.id.nav_menu_profile_image);

        NavigationView navigation_view = findViewById(R.id.nav_menu_nav_view);
        int navigation_color_white = ContextCompat.getColor(this, R.color.whiteColor);
        int navigation_color_black = ContextCompat.getColor(this, R.color.blackColor);

        navigation_view.setBackgroundColor(getResources().getBoolean(R.bool.MIBEVEL_USE_BLACK_COLOR_IN_NAVIGATION_MENU) ? navigation_color_black : navigation_color_white);

        // The profile image and the header text area share one handler, so a tap on either opens
        // profile or login.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileOrLogin();
            }
        });
        navigation_header_container.findViewById(R.id.nav_menu_header_text_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileOrLogin();
            }
        });

        toggle = new ActionBarDrawerToggle(this, navigation_drawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigation_drawer.setDrawerListener(toggle);
        toggle.syncState();

        //Updating the colors of the menu
        updateColor();

        if (getResources().getBoolean(R.bool.MIBEVEL_USE_SECONDARY_COLOR_IN_MENU_HEADER)) {
            navigation_header_container.setBackground(new ColorDrawable(getMibevelTheme().getButtonSecondaryColor().getFormattedColor()));
        } else {
            navigation_header_container.setBackground(new ColorDrawable(getMibevelTheme().getButtonPrimaryColor().getFormattedColor()));
        }

        // Either the store setting or the resource flag is enough to hide the login text; the
        // disabled-login flag also swaps the profile image for the launcher icon below.
        if (StoreConfig.getBoolean(ConfigurationEnum.hideLoginButtonOnMainMenu) || getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            navigation_header_container.findViewById(R.id.nav_menu_header_text_area).setVisibility(View.GONE);
        }

        if (StoreConfig.getBoolean(ConfigurationEnum.useAppIconAsProfileIcon) || getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            profileImage.setVisibility(View.GONE);
            findViewById(R.id.nav_menu_app_icon).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.nav_menu_app_icon)).setImageResource(R.mipmap.ic_launcher);
        }

        // getMenu is called only here, so the entries are fixed when the activity is created.
        navigationAdapter = new NavigationMenuAdapter(this, this, getMenu());

        navigation_list.setHasFixedSize(true);
        // Vertical scrolling is turned off in the layout manager, so the list never scrolls by
        // itself.
        navigation_list.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        navigation_list.setAdapter(navigationAdapter);
    }

    @Override
    protected void onDestroy() {
        navigationAdapter.dispose();
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int resourceId) {
        // Inflates into activity_container with attachToRoot true instead of replacing the
        // content, so the drawer layout stays the content view and subclass layouts sit inside it;
        // a second call adds another layout beside the first.
        LayoutInflater.from(this).inflate(resourceId, activity_container, true);
    }

    /**
     * Items of the first section are dropped when they have no order, no redirect, a redirect of
     * type 10, or a redirect RedirectEvaluator reports disabled, and the rest are sorted by their
     * natural ordering. Each later section then adds one entry with the section's icon, title and
     * redirect, but only when at least one of its items has an enabled redirect. Example: first
     * section a1 and a2 with orders and a3 without, section B all disabled, section C with one
     * enabled item: result is a1 and a2 sorted, then C. With no sections the result is an empty
     * list.
     */
    private List<CustomMenuItem> getMenu() {

        CustomMenu menu = StoreConfig.INSTANCE.getNavigationMenu();
        if (menu.getSections().size() > 0) {

            List<CustomMenuItem> sectionOne = menu.getSections().get(0).getItems();
            for (final Iterator<CustomMenuItem> iterator = sectionOne.iterator(); iterator.hasNext(); ) {
                CustomMenuItem menuItem = iterator.next();
                // Type 10 is the same redirect openProfileOrLogin checks for, so that destination
                // never appears as a list entry.
                if (menuItem.getOrder() == null || menuItem.getRedirect() == null || menuItem.getRedirect().getType() == 10) {
                    iterator.remove();
                } else {
                    if (!RedirectEvaluator.isEnabled(this, menuItem.getRedirect())) {
                        iterator.remove();
                    }
                }
            }
            // Sorting happens before section entries are appended, so they always stay at the end
            // in section order.
            Collections.sort(sectionOne);

            for (int x = 1; x < menu.getSections().size(); x++) {
                boolean addSection = false;

                List<CustomMenuItem> sectionItems = menu.getSections().get(x).getItems();
                for (CustomMenuItem sectionItem : sectionItems) {
                    if (sectionItem.getRedirect() != null) {
                        if (RedirectEvaluator.isEnabled(this, sectionItem.getRedirect())) {
                            addSection = true;
                            break;
                        }
                    }
                }
                if (addSection) {
                    CustomMenuItem menuItem = new CustomMenuItem();
                    menuItem.setIcon(menu.getSections().get(x).getIcon());
                    menuItem.setName(menu.getSections().get(x).getTitle());
                    menuItem.setRedirect(menu.getSections().get(x).getRedirect());
                    sectionOne.add(menuItem);
                }
            }
            return sectionOne;
        }
        return new ArrayList<CustomMenuItem>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume covers a login or logout that happened while paused, when the
        // subscriptions below are disposed.
        updateClientInformation();
        updateMenuItems();

        onLoginDisposable = ClientUtils.getLoginObservable().subscribe(new Consumer<ClientData>() {
            @Override
            public void accept(ClientData clientData) {
                updateClientInformation();
            }
        });

        onLogoutDisposable = ClientUtils.getLogoutObservable().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                updateClientInformation();
            }
        });
    }

    @Override
    protected void onPause() {

        if (onLoginDisposable != null) {
            onLoginDisposable.dispose();
        }

        if (onLogoutDisposable != null) {
            onLogoutDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (isNavigationDrawerOpen()) {
            closeNavigationDrawer();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item while the drawer indicator is on, opening or closing
        // the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRedirectClick(@NonNull Redirect redirect) {
        // Called by the adapter for each tapped entry, including section entries that getMenu
        // built from a section's redirect.
        closeNavigationDrawer();
        RedirectEvaluator.evaluate(this, redirect);
    }

    public void updateMenuItems() {
        // Only rebinds the existing adapter rows; the list from getMenu is not rebuilt.
        navigationAdapter.notifyDataSetChanged();
    }


    /**
     * Closes the drawer first, then does nothing when this screen was itself opened by the type 10
     * redirect; otherwise a missing client or empty token leads to login, and a token leads to the
     * profile.
     */
    protected void openProfileOrLogin() {
        ClientData clientData = ClientUtils.get();

        closeNavigationDrawer();

        //Nothing to do if this screen was already opened by the profile redirect
        if (isOpenByThatRedirect(new Redirect(10))) {
            return;
        }

        if (clientData == null || TextUtils.isEmpty(clientData.getToken())) {
            RedirectController.redirect(this, ModuleName.LOGIN, true);
        } else {
            RedirectController.redirect(this, ModuleName.PROFILE);
        }
    }

    /**
     * Logged out (no client or empty token) gives a blank name, the login greeting and the
     * placeholder image. With a first name, the top line is the greeting with that name and the
     * second line the email; without one, the email moves to the top line and the second line is
     * cleared, so no text from an earlier state remains.
     */
    private void updateClientInformation() {
        ClientData clientData = ClientUtils.get();

        if (clientData == null || TextUtils.isEmpty(clientData.getToken())) {
            navigationHeaderUserName.setText(R.string.empty);
            navigationHeaderGreeting.setText(R.string.greeting_make_login);

            profileImage.setImageResource(R.drawable.placeholder_usuario_menu);
        } else {
            if (clientData.getFirstName() != null && !clientData.getFirstName().isEmpty()) {
                navigationHeaderUserName.setText(getResources().getString(R.string.greeting_navigation_header, clientData.getFirstName()));
                navigationHeaderGreeting.setText(clientData.getEmail());
            } else {
                navigationHeaderUserName.setText(clientData.getEmail());
                navigationHeaderGreeting.setText("");
            }
            new ClientProfileImageHelper(profileImage, clientData, R.drawable.placeholder_usuario_menu).apply();
        }
    }

    /**
     * Disabling locks the drawer closed and hides the drawer indicator, and the toolbar navigation
     * icon then acts as back; enabling unlocks it and clears that listener so the toggle handles
     * the icon again.
     */
    protected void setNavigationDrawerEnabled(boolean enable) {
        navigation_drawer.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(enable);
        if (!enable) {
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toggle.setToolbarNavigationClickListener(null);
        }
    }

    public boolean isNavigationDrawerOpen() {
        return navigation_drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Only the START drawer is closed, and only when open, so calling this with the drawer closed
     * does nothing.
     */
    public void closeNavigationDrawer() {
        if (navigation_drawer.isDrawerOpen(GravityCompat.START)) {
            navigation_drawer.closeDrawer(GravityCompat.START);
        }
    }

}
