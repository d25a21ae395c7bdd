/*
 * Builds a contact screen from the store's configured contacts. The title comes from the first
 * navigation-menu item whose redirect type is 15, or else from the customer-service label.
 * Contacts are sorted by type and split into a telephone group (type 0) and a group for every
 * other type. Each group is inflated only when its first contact appears, and telephones are added
 * first so they sit above the rest. Tapping a card goes through openContact, which sends types 0
 * to 3 to the dialer, an email client, WhatsApp or Skype.
 */
package br.com.mibevel.base;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Contact;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerService extends MibevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.label_customer_service));

        CustomMenu menu = StoreConfig.getInstance(this).getNavigationMenu();

        // Sections are scanned in order and the scan stops at the first matching item in any
        // section; the stop flag carries the inner break out to the outer loop. With no match, the
        // label set above stays as the title.
        if (menu.getSections().size() > 0) {

            boolean stop = false;
            List<CustomMenuSection> sections = menu.getSections();

            for (CustomMenuSection section : sections) {
                for (CustomMenuItem item : section.getItems()) {
                    if (item.getRedirect().getType() == 15) {
                        setTitle(item.getName());
                        stop = true;
                        break;
                    }
                }
                if (stop) {
                    break;
                }
            }
        }

        LinearLayout contact_list = findViewById(R.id.contact_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        // A null contact list closes the screen before any view is built, while an empty list
        // leaves an empty page instead.
        List<Contact> contacts = StoreConfig.INSTANCE.getContacts();
        if (contacts == null) {
            finish();
            return;
        }

        // Sorts ascending by type, so types 3, 0 and 1 become 0, 1, 3. Collections.sort is stable,
        // so contacts with equal types keep their relative order, and that order is the card order
        // within each group.
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(final Contact object1, final Contact object2) {
                return object1.getType() - object2.getType();
            }
        });

        // The first group shown hides its divider
        boolean foundItens = true;

        boolean foundTelephone = addTelephoneItems(contacts, contact_list, inflater, foundItens);
        // The second group hides its divider only when it is the first group shown. With no
        // telephones, foundTelephone is false and the flag stays true. With any telephone it
        // becomes false, so the others group keeps a divider between it and the phones.
        addOthersItems(contacts, contact_list, inflater, foundItens & !foundTelephone);

        ToolbarColorizeHelper.colorizeToolbar(
                toolbar,
                StoreTheme.getInstance(CustomerService.this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                CustomerService.this
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialize and sendScreen run on every resume and are matched by dispose in onPause, so
        // the two calls stay paired across each resume and pause cycle.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_custumer_service));
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Types outside 0 to 3 match no case, so their cards do nothing when tapped. Email is sent an
     * empty subject, which sendEmailIntent leaves out.
     */
    private void openContact(Contact contact) {
        switch (contact.getType()) {
            case 0:
                sendDialIntent(contact.getValue());
                break;

            case 1:
                sendEmailIntent(new String[]{contact.getValue()}, "");
                break;

            case 2:
                sendWhatsAppIntent(contact.getValue());
                break;

            case 3:
                sendSkypeIntent(contact.getValue());
                break;
        }
    }

    /**
     * Returns group unchanged when it is already non-null, so each caller passes its last result
     * back in and ends up with one group. A new group is inflated without attaching and titled in
     * the theme's primary button color. Its divider is hidden when foundItens is true, and it is
     * appended to the end of contact_list, which gives the groups their order.
     */
    private View createGroupIfNotExists(View group, LinearLayout contact_list, LayoutInflater inflater, String title, boolean foundItens) {

        if (group == null) {
            group = inflater.inflate(R.layout.contact_group, contact_list, false);
            TextView tv = group.findViewById(R.id.contact_group_title);
            tv.setText(title);
            tv.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());

            if (foundItens) {
                group.findViewById(R.id.contact_group_divider).setVisibility(View.GONE);
            }

            contact_list.addView(group);
        }

        return group;
    }

    /**
     * getDescription must not return null, since isEmpty is called on it; an empty description
     * hides its row.
     */
    private void fillFieldWithDatas(View card, Contact contact) {
        ((TextView) card.findViewById(R.id.contact_card_title)).setText(contact.getTitle());
        ((TextView) card.findViewById(R.id.contact_card_value)).setText(contact.getValue());
        ((TextView) card.findViewById(R.id.contact_card_description)).setText(contact.getDescription());
        if (contact.getDescription().isEmpty()) {
            card.findViewById(R.id.contact_card_description).setVisibility(View.GONE);
        }

        ((TextView) card.findViewById(R.id.contact_card_value))
                .setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
    }

    /**
     * Returns true exactly when at least one type 0 contact created the telephone group. Each such
     * contact gets a card whose tap reaches the dialer through openContact.
     */
    private boolean addTelephoneItems(List<Contact> contacts, LinearLayout contact_list, LayoutInflater inflater, boolean foundItens) {
        LinearLayout group_telephones = null;

        for (final Contact contact : contacts) {

            if (contact.getType() != 0) {
                continue;
            }

            group_telephones = (LinearLayout) createGroupIfNotExists(group_telephones, contact_list, inflater, getString(R.string.contact_info_type_telefone), foundItens);

            View card = inflater.inflate(R.layout.contact_card, group_telephones, false);

            fillFieldWithDatas(card, contact);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContact(contact);
                }
            });

            group_telephones.addView(card);
        }

        return group_telephones != null;
    }

    /**
     * Works like addTelephoneItems but takes every contact whose type is not 0 and puts it in the
     * others group.
     */
    private boolean addOthersItems(List<Contact> contacts, LinearLayout contact_list, LayoutInflater inflater, boolean foundItens) {
        LinearLayout contact_internet = null;

        for (final Contact contact : contacts) {

            if (contact.getType() == 0) {
                continue;
            }

            contact_internet = (LinearLayout) createGroupIfNotExists(contact_internet, contact_list, inflater, getString(R.string.contact_info_type_others), foundItens);

            View card = inflater.inflate(R.layout.contact_card, contact_internet, false);
            fillFieldWithDatas(card, contact);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContact(contact);
                }
            });

            contact_internet.addView(card);
        }

        return contact_internet != null;
    }

    private void sendDialIntent(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            // No dialer app is installed, so the tap does nothing.
        }
    }

    private void sendSkypeIntent(String skypeUser) {
        // When the client is missing, the user is sent to its store listing. Otherwise the intent
        // names the client's main activity directly and asks it to open a chat with skypeUser.
        if (Methods.isSkypeClientInstalled(this)) {
            Intent sky = new Intent(Intent.ACTION_VIEW);
            ComponentName comp = new ComponentName("com.skype.raider", "com.skype.raider.Main");
            sky.setComponent(comp);
            sky.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sky.setData(Uri.parse("skype:" + skypeUser + "?chat"));
            startActivity(sky);
        } else {
            Methods.goToMarketSkype(this);
        }
    }

    private void sendWhatsAppIntent(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            String number = phone.replaceAll("[^0-9]", "");
            String url = PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net";
            intent.putExtra("jid", url);
            startActivity(intent);
        } catch (Exception e) {
            Methods.goToMarketWhatsApp(this);
        }
    }

    public void sendEmailIntent(String[] parameters, @Nullable String subject) {
        // SENDTO with a bare mailto: URI limits handlers to email clients, and the recipients
        // travel in EXTRA_EMAIL. A null or empty subject is left out, and if no app can handle the
        // intent a long toast is shown instead.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, parameters);

        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_contact_no_email_client_found), Toast.LENGTH_LONG).show();
        }
    }
}
