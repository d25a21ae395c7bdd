/*
 * Shows the logged-in client's profile: a header with name, email and picture in theme colors, a
 * fixed account menu built from redirects, an optional second menu from the subscription and
 * reminders modules, and the client's saved addresses. A client who is not logged in is
 * redirected, and the activity finishes before any view is inflated. Addresses load in onResume
 * through ClientService only when reloadAddresses is set. Removing an address asks for
 * confirmation in a MibevelDialog, calls the service, then reloads the list.
 * ClientInformeActionsExternalApis is kept informed at three points: onCreate, each successful
 * load and each removal.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.ProfileAddressAdapter;
import br.com.mibevel.base.utils.ClientProfileImageHelper;
import br.com.mibevel.client.presentation.address.utils.ClientInformeActionsExternalApis;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.reminders.interfaces.RemindersProfileMenuViewProvider;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.subscription.interfaces.SubscriptionProfileView;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProfileActivity extends NavigationMenuActivity implements ProfileAddressAdapter.RecycleViewOwner {

    /**
     * Starts true so the first onResume loads the addresses. It is set true again before leaving
     * for the address editor, after a removal or after a failed load, so only those returns refetch.
     */
    private boolean reloadAddresses = true;
    private ProgressBar addressLoading;
    private RecyclerView addressView;
    private View addAddressItem;
    private View emptyAddressLabel;
    protected LinearLayout menuView;
    protected LinearLayout secondMenu;
    private ProfileAddressAdapter addressAdapter;
    private TextView profileUserName;
    private TextView profileUserEmail;
    private CircleImageView profileImage;
    private ClientInformeActionsExternalApis clientInformeActionsExternalApis = new ClientInformeActionsExternalApis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Send the user to login when not logged in
        if (!ClientUtils.isLogged()) {
            // Finishing inside onCreate makes Android skip onStart and onResume, and the return
            // keeps the view lookups below from running, so no later callback touches the unset
            // fields.
            RedirectEvaluator.evaluate(this, new Redirect(1002));
            finish();
            return;
        }

        // With attachToRoot true the returned view is the inherited activity_container itself, and
        // the findViewById calls below search it.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_profile, activity_container, true);

        addressLoading = view.findViewById(R.id.profile_address_loading);
        addressView = view.findViewById(R.id.profile_address_area);
        menuView = view.findViewById(R.id.profile_account_menu_area);
        secondMenu = view.findViewById(R.id.profile_account_second_menu_area);
        profileUserName = view.findViewById(R.id.profile_user_name);
        profileUserEmail = view.findViewById(R.id.profile_user_email);
        profileImage = view.findViewById(R.id.profile_image);
        addAddressItem = view.findViewById(R.id.profile_address_add_item);
        emptyAddressLabel = view.findViewById(R.id.profile_empty_address_list);

        // Four fixed account entries, each opened through a Redirect; they are shown in the order
        // they are added.
        List<MenuItem> profileMenu = new ArrayList<>();
        profileMenu.add(new MenuItem(
                getString(R.string.profile_tab_order_history),
                R.drawable.ic_package,
                new Redirect(27)
        ));
        profileMenu.add(new MenuItem(
                getString(R.string.title_edit_profile),
                R.drawable.ic_edit,
                new Redirect(1004)
        ));
        profileMenu.add(new MenuItem(getString(R.string.label_change_password),
                R.drawable.ic_lock,
                new Redirect(1003)
        ));
        profileMenu.add(new MenuItem(
                getString(R.string.label_exit),
                R.drawable.ic_quit,
                new Redirect(25)
        ));
        showAccountMenu(profileMenu);

        addressAdapter = new ProfileAddressAdapter(new ArrayList<ClientAddress>(), this);
        // Vertical scrolling is switched off in the layout manager, so the address list does not
        // scroll on its own.
        addressView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        addressView.setAdapter(addressAdapter);

        addAddressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens REGISTER_ADDRESS with no address, for a new one, unlike editClientAddress,
                // which passes the address to edit.
                reloadAddresses = true;
                RedirectController.redirect(getContext(), ModuleName.REGISTER_ADDRESS);
            }
        });

        // The header uses the theme's navigation bar color as background and its item color for
        // the name and email text.
        view.findViewById(R.id.profile_info_header)
                .setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarColor().getFormattedColor());

        profileUserName.setTextColor(
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor()
        );

        profileUserEmail.setTextColor(
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor()
        );

        // Runs after the main views are bound, because configureSecondMenu adds to and shows
        // secondMenu.
        configureSecondMenu();

        // Recovers the current address before any list arrives; the loaded list is handed over in
        // addressesReturn, and sendInformeOldAddressAndNewAddress runs after a removal.
        clientInformeActionsExternalApis.recoverCurrentAddress();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_profile));
        // Client info is redrawn on every resume, while addresses reload only when reloadAddresses
        // is set.
        showClientInfo();
        loadAddresses();
    }

    @Override
    protected void onPause() {
        ExternalApis.INSTANCE.dispose(this);
        super.onPause();
    }

    @Override
    public boolean isOpenByThatRedirect(@NotNull Redirect redirect) {
        // Reports that this screen matches redirects whose type is 10, and no other type.
        return redirect.getType() == 10;
    }

    ClientCallback.AddressesReturn addressesReturn = new ClientCallback.AddressesReturn() {

        @Override
        public void returnSuccess(@NonNull List<? extends ClientAddress> clientAddresses) {
            addressLoading.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);

            // The add-address row stays hidden when the MIBEVEL_DISABLE_PROFILE_CREATE_ADDRESS
            // boolean resource is true.
            if (!getResources().getBoolean(R.bool.MIBEVEL_DISABLE_PROFILE_CREATE_ADDRESS)) {
                addAddressItem.setVisibility(View.VISIBLE);
            }

            clientInformeActionsExternalApis.setCurrentAvailableClientAddress(clientAddresses);
            // The wildcard list is cast to List<ClientAddress> for the adapter, whose content is
            // replaced and then redrawn in full.
            addressAdapter.updateClientAddresses((List<ClientAddress>) clientAddresses);
            addressAdapter.notifyDataSetChanged();

            // loadAddresses hid the empty label before the request, so it appears only when this
            // result has zero addresses.
            if (clientAddresses.size() == 0) {
                emptyAddressLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            // On failure the spinner is swapped back for the list, so the previously loaded
            // addresses stay visible behind the error.
            addressLoading.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);
            reloadAddresses = true;
            showError(error);
        }

    };

    @Override
    public void editClientAddress(final ClientAddress address) {
        reloadAddresses = true;
        RedirectController.redirect(this, ModuleName.REGISTER_ADDRESS, address);
    }

    @Override
    public void removeClientAddress(@NonNull final ClientAddress address) {
        // With the MIBEVEL_DISABLE_PROFILE_DELETE_ADDRESS resource true, a remove request is
        // ignored without showing any dialog.
        if (getResources().getBoolean(R.bool.MIBEVEL_DISABLE_PROFILE_DELETE_ADDRESS)) {
            return;
        }

        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.confirm_remove_address_dialog_title);
        dialog.setDescription(R.string.confirm_remove_address_dialog_description);
        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);

        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the service call, which shows its own loading
                // dialog; Cancel only dismisses.
                dialog.dismiss();
                removeClientAddressFromService(address);
            }
        });

        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    protected void configureSecondMenu() {
        // Optional entries from the subscription and reminders modules, added in that order. A
        // provider whose instance is null, or which returns no view, contributes nothing, because
        // addToSecondMenu skips nulls.
        addToSecondMenu(getSubscriptionMenuView(), getRemindersMenuView());

        // The second menu area becomes visible only when at least one entry was added.
        if (secondMenu.getChildCount() > 0) {
            secondMenu.setVisibility(View.VISIBLE);
        }
    }

    private View getSubscriptionMenuView() {
        SubscriptionProfileView instance = SubscriptionProfileView.Companion.getInstance();
        return instance != null ? instance.getProfileView(secondMenu) : null;
    }

    private View getRemindersMenuView() {
        RemindersProfileMenuViewProvider instance = RemindersProfileMenuViewProvider.Companion.getInstance();
        return instance != null ? instance.getProfileMenuView(secondMenu) : null;
    }

    private void addToSecondMenu(View... views) {
        for (View view : views) {
            if (view != null) {
                secondMenu.addView(view);
            }
        }
    }

    private void removeClientAddressFromService(@NonNull final ClientAddress address) {
        showLoadingDialog();

        ClientService.getInstance().removeAddress(address, new ServiceObserver<String>(String.class) {
            @Override
            public void onSuccess(String obj) {
                // After the address change is reported, loadAddresses fetches the list at once
                // instead of waiting for the next onResume.
                clientInformeActionsExternalApis.sendInformeOldAddressAndNewAddress();
                dismissLoadingDialog();
                reloadAddresses = true;
                loadAddresses();
            }

            @Override
            public void onError(@NotNull MibevelError error) {
                // On failure the reload flag is left unchanged and the current list stays on
                // screen.
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    private void showClientInfo() {
        ClientData clientData = ClientUtils.get();
        if (clientData == null) {
            return;
        }

        // Without a first name, the email takes the name line and the email line is cleared, so
        // the email appears once; otherwise the name line shows a greeting with the first name.
        if (clientData.getFirstName() == null || clientData.getFirstName().isEmpty()) {
            profileUserName.setText(clientData.getEmail());
            profileUserEmail.setText("");
        } else {
            profileUserName.setText(getResources().getString(R.string.greeting_navigation_header, clientData.getFirstName()));
            profileUserEmail.setText(clientData.getEmail());
        }

        // Loads the client's picture into the header, with placeholder_usuario_menu as the
        // placeholder drawable.
        new ClientProfileImageHelper(profileImage, clientData, R.drawable.placeholder_usuario_menu)
                .apply();
    }

    private void loadAddresses() {
        // Clearing the flag before the request keeps repeated resumes from starting a second fetch
        // while one is pending; the callbacks decide whether it is raised again.
        if (!reloadAddresses) {
            return;
        }

        reloadAddresses = false;

        addressLoading.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        addAddressItem.setVisibility(View.GONE);
        emptyAddressLabel.setVisibility(View.GONE);

        // Only the token is sent. This relies on ClientUtils.get() returning the logged-in
        // client's data, which the login check in onCreate stands for.
        ClientData clientData = new ClientData();
        clientData.setToken(ClientUtils.get().getToken());
        ClientService.getInstance(this).getAddresses(clientData, addressesReturn);
    }

    private void showAccountMenu(List<MenuItem> menuItemList) {

        final LayoutInflater inflater = LayoutInflater.from(this);
        for (final MenuItem item : menuItemList) {
            // The local menuView shadows the field of the same name, hence
            // ProfileActivity.this.menuView for the parent. Inflating with attachToRoot false lets
            // the row be filled in before it is added.
            View menuView = inflater.inflate(R.layout.adapter_profile_account_menu, ProfileActivity.this.menuView, false);
            ((ImageView) menuView.findViewById(R.id.profile_menu_item_icon)).setImageResource(item.icon);
            ((TextView) menuView.findViewById(R.id.profile_menu_item_label)).setText(item.name);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A redirect takes priority over an intent; an item with neither does nothing
                    // when clicked.
                    if (item.redirect != null) {
                        RedirectEvaluator.evaluate(ProfileActivity.this, item.redirect);
                    } else if (item.intent != null) {
                        startActivity(item.intent);
                    }
                }
            });
            ProfileActivity.this.menuView.addView(menuView);
        }
    }

    /**
     * An account menu entry, unrelated to android.view.MenuItem: a label, an icon resource id, and
     * either a redirect or an intent, depending on the constructor used, with the other left null.
     */
    private class MenuItem {

        public String name;

        public int icon;

        public Redirect redirect;

        public Intent intent;

        public MenuItem(String name, int icon, Redirect redirect) {
            this.name = name;
            this.icon = icon;
            this.redirect = redirect;
        }

        public MenuItem(String name, int icon, Intent intent) {
            this.name = name;
            this.icon = icon;
            this.intent = intent;
        }

    }
}
