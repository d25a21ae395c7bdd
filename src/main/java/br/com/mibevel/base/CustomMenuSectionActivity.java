/*
 * Shows one navigation menu section as a list of rows, each running its redirect through
 * RedirectEvaluator when tapped. The section comes from Gson JSON in the intent. Without that
 * extra, it is the first StoreConfig navigation section whose type matches the type extra. If
 * neither yields a section, the screen stays empty. Section type 1 gets extra handling: an app
 * version label with a tap counter, rows skipped by redirect type and login or sales-channel
 * state, and switches showing whether notifications are enabled. Those switches register callbacks
 * that onResume replays so they follow the system setting.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.widget.MibevelSwitch;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CustomMenuSectionActivity extends MibevelBaseActivity {

    public static final String CUSTOM_MENU_SECTION_KEY = "CustomMenuSection";

    public static final String CUSTOM_MENU_SECTION_TYPE = "CustomMenuSectionType";

    /**
     * Counts taps on the version block; it resets once it has passed 2.
     */
    private int count = 0;

    interface CustomMenuSectionItemCallback {
        void onResume();
    }

    /**
     * Filled while rows are built in onCreate and replayed on every onResume.
     */
    private ArrayList<CustomMenuSectionItemCallback> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_menu_section);
        setDisplayHomeAsUpEnabled(true);

        // Every early return here leaves the inflated layout with no rows.
        if (getIntent() == null) {
            return;
        }

        CustomMenuSection section = null;

        if (!getIntent().hasExtra(CUSTOM_MENU_SECTION_KEY)) {

            if (!getIntent().hasExtra(CUSTOM_MENU_SECTION_TYPE)) {
                return;
            }

            // Takes the first section whose type equals the requested one; -1 is used when the
            // extra cannot be read as an int.
            for (CustomMenuSection item : StoreConfig.INSTANCE.getNavigationMenu().getSections()) {
                if (item.getType() == getIntent().getIntExtra(CUSTOM_MENU_SECTION_TYPE, -1)) {
                    section = item;
                    break;
                }
            }

            if (section == null) {
                return;
            }
        }
        else {

            try {
                // Unparsable JSON ends setup early instead of crashing.
                section = new Gson().fromJson(getIntent().getStringExtra(CUSTOM_MENU_SECTION_KEY), CustomMenuSection.class);
            } catch (Exception ignored) { return; }
        }

        if (section.getType() == 1) {
            String version;
            // A one-letter suffix depends on which service URL is configured, and an asterisk is
            // added when the URL does not contain "https:".
            String api = MibevelServiceConfig.getUrl().contains("homolog") ? "H" : "P";
            api = MibevelServiceConfig.getUrl().contains("https:") ? api : api+"*";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = "";
            }
            // The label, a space, versionName and the suffix are joined, e.g. versionName 1.2 with
            // suffix H gives "<label> 1.2H".
            version = getString(R.string.label_version) + " " + version + api;

            ((TextView)findViewById(R.id.settings_app_version_label)).setText(version);
            findViewById(R.id.settings_app_version_block).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_app_version_padding).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_app_version_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Post-increment means the first three taps only count; the fourth (count 3 >
                    // 2) resets the counter and opens ModulesListActivity only for a stored client
                    // whose email contains a fixed substring.
                    if (count++ > 2) {

                        count = 0;
                        ClientData client = ClientUtils.get();

                        if (client != null && client.getEmail() != null &&  client.getEmail().contains("@company.example")) {

                            Intent intent = new Intent(CustomMenuSectionActivity.this, ModulesListActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

        }


        setTitle(section.getTitle());

        // Rows without an order, or with a disabled redirect, are removed from the section's own
        // list through the iterator so removal during iteration is allowed.
        for (Iterator<CustomMenuItem> iterator = section.getItems().iterator(); iterator.hasNext();) {
            CustomMenuItem item = iterator.next();
            if (item.getOrder() == null || (item.getRedirect() != null && !RedirectEvaluator.isEnabled(this, item.getRedirect()))) {
                iterator.remove();
            }
        }

        // Sorting uses CustomMenuItem's natural ordering after filtering.
        Collections.sort(section.getItems());

        LinearLayout list = findViewById(R.id.custom_menu_section_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (final CustomMenuItem customMenuItem : section.getItems()) {

            // In type 1 sections, redirect type 25 rows are skipped when no client is logged in
            // and type 26 rows when there is no sales channel.
            if (section.getType() == 1 && customMenuItem.getRedirect() != null) {
                if ((customMenuItem.getRedirect().getType() == 25 && !ClientUtils.isLogged()) ||
                    (customMenuItem.getRedirect().getType() == 26 && !SalesChannelController.INSTANCE.hasSalesChannel())) {
                    continue;
                }
            }

            View view = inflater.inflate(R.layout.adapter_custom_menu_section, list, false);
            ((TextView)view.findViewById(R.id.custom_menu_item_title)).setText(customMenuItem.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (customMenuItem.getRedirect() != null) {
                        RedirectEvaluator.evaluate(getContext(), customMenuItem.getRedirect());
                    }
                }
            });

            if (section.getType() == 1 && customMenuItem.getRedirect() != null && customMenuItem.getRedirect().getType() == 22) {
                // The switch only shows state: it is not clickable, so taps reach the row's click
                // listener.
                final MibevelSwitch switchView = view.findViewById(R.id.custom_menu_item_switch);
                switchView.setVisibility(View.VISIBLE);
                switchView.setClickable(false);
                callbacks.add(new CustomMenuSectionItemCallback() {
                    @Override
                    public void onResume() {
                        // Read again on every resume, because notification permission can change
                        // in system settings while the screen is paused.
                        switchView.setChecked(NotificationManagerCompat.from(CustomMenuSectionActivity.this).areNotificationsEnabled());
                    }
                });
            }

            list.addView(view);
        }
    }

    @Override
    public  void onResume() {
        super.onResume();
        for (CustomMenuSectionItemCallback callback : callbacks) {
            callback.onResume();
        }
    }
}
