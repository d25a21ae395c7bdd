/*
 * Lets a client add, edit or delete a delivery address, with a postal-code lookup that fills the
 * form. onCreate builds the state picker from store configuration, fills the form from a JSON
 * address extra, and wires the postal-code mask, whose full-length callback starts the lookup. The
 * canUpdateFreight flag gates that lookup: it is false while the form is being filled and while a
 * lookup is pending. On save, validateAddress must pass first. Then the address goes to the cart
 * service when opened from checkout, or otherwise to the client service. A successful save or
 * removal ends the activity.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.client.presentation.address.utils.ClientInformeActionsExternalApis;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AddressClientActivity extends MibevelBaseActivity {


    public EditText postalCode;
    public EditText street;
    public EditText number;
    public EditText complement;
    public EditText neighborhood;
    public EditText city;
    public EditText state;
    public Button saveChanges;
    public static final String EXTRA_CLIENT_ADDRESS = "ClientAddressExtra";
    public static final String EXTRA_EDIT_ADDRESS = "edit_address_cart";
    public static final String EXTRA_ADD_ADDRESS = "add_address_cart";
    public static final String EXTRA_FROM_CHECKOUT = "IsFromCheckout";
    private static final String LOG_TAG = "AddressClientAdd";
    /**
     * Maps each state name shown in the spinner to the region id sent to the server. It is filled
     * only when the stateCombo configuration exists; otherwise it stays empty.
     */
    Map<String, String> StateCombo;
    ArrayAdapter<String> adapterSpinnerState;
    /**
     * Set only when an address extra was given and the edit flag is true. It picks updateAddress
     * over addAddress and enables the delete menu item.
     */
    Boolean isUpdate = false;
    /**
     * Configured number of postal-code characters. Zero or less means no length filter is set.
     */
    private static int postalCodeLength;
    private Spinner state_spinner;
    /**
     * Address parsed from the intent's JSON extra, or null when none was passed. Its address id is
     * reused by updateAddress and it is the object sent for removal.
     */
    ClientAddress clientAddressExtra;
    ClientData clientData;
    CartManager cartManager;
    /**
     * Stays false until the end of onCreate, so setting the postal code from the extra does not
     * start a lookup. It is also false while a lookup is in flight.
     */
    private boolean canUpdateFreight = false;
    private boolean fromCheckout = false;
    private ClientInformeActionsExternalApis clientInformeActionsExternalApis = new ClientInformeActionsExternalApis();
    private MibevelProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExternalApis.INSTANCE.initialize(this);
        setContentView(R.layout.activity_address_edit);
        setTitle(getResources().getString(R.string.title_add_address));
        setDisplayHomeAsUpEnabled(true);
        // Read before the mask and filter are set up, since the filter length below depends on it.
        postalCodeLength = StoreConfig.getInteger(ConfigurationEnum.postalCodeLenght);

        clientData = ClientUtils.get();
        cartManager = new CartManager(this);
        postalCode = (EditText) findViewById(R.id.postal_code);
        street = (EditText) findViewById(R.id.street_name);
        number = (EditText) findViewById(R.id.street_number);
        complement = (EditText) findViewById(R.id.complement);
        neighborhood = (EditText) findViewById(R.id.neighborhood);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        LinearLayout container_spinner_state = findViewById(R.id.container_spinner_state);
        TextInputLayout state_container = findViewById(R.id.state_container);

        StateCombo = new HashMap<>();

        // When this configuration is present, a spinner of states replaces the free-text state
        // field; when absent, the spinner container is hidden and the text field shown. The same
        // null check is repeated in validateAddress, addAddress and updateAddress to choose
        // between region id and state text.
        Map<String, String> ma = StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo);
        if (ma != null) {

            Set<String> keysAddress = ma.keySet();
            Iterator<String> i = keysAddress.iterator();
            // Spinner entries are the map's keys in the returned map's iteration order; no sorting
            // is done. Index x fills the array in step with the iterator, so its final value
            // equals ma.size().
            String[] StateList = new String[ma.size()];


            int x = 0;
            while (i.hasNext()) {
                String key = i.next();
                String val = ma.get(key);
                StateCombo.put(key, val);
                StateList[x] = key;
                x++;
            }

            adapterSpinnerState = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, StateList);
            adapterSpinnerState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            state_spinner.setAdapter(adapterSpinnerState);

        } else {
            container_spinner_state.setVisibility(View.GONE);
            state_container.setVisibility(View.VISIBLE);

        }

        // The callback fires when the masked postal code reaches its maximum size. It shows the
        // loading dialog before the request, and the request's callbacks dismiss it.
        TextWatcher mask = Mask.create(getResources().getString(R.string.mask_zip_code), postalCode, new Mask.Callback() {
            @Override
            public void onTextReachMaxSize() {
                if (canUpdateFreight) {
                    showLoadingDialog();
                    Methods.hideKeyboard(AddressClientActivity.this, postalCode);
                    getAddressFromCep(postalCode.getText().toString());
                }
            }
        });
        postalCode.addTextChangedListener(mask);

        Gson gson = new Gson();
        // A missing extra gives a null string, which Gson turns into a null address. The form then
        // stays empty, for adding a new address.
        clientAddressExtra = gson.fromJson(getIntent().getStringExtra(EXTRA_CLIENT_ADDRESS), ClientAddress.class);

        if (clientAddressExtra != null) {
            populateClientAddressForm(clientAddressExtra);
            if (getIntent().getBooleanExtra(EXTRA_EDIT_ADDRESS, false)) {
                setTitle(getResources().getString(R.string.title_edit_address));
                this.isUpdate = true;
            }
        }

        fromCheckout = getIntent().getBooleanExtra(EXTRA_FROM_CHECKOUT, false);

        // A configured length of 8 gives a filter of 9 characters. Any other positive length, for
        // example 5, is used as it is.
        int zipLenght = postalCodeLength;
        if (postalCodeLength == 8) {
            zipLenght += 1;
        }
        if (postalCodeLength > 0) {
            postalCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(zipLenght)});
        }


        saveChanges = (Button) findViewById(R.id.save_changes_button);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All fields are checked before any request, so the loading dialog and network
                // call start only for a complete form.
                if (validateAddress()) {

                    // Hides the keyboard so the loading dialog and any error are not covered.
                    KeyboardHelper.hide(getContext(), toolbar);

                    if (isUpdate)
                        updateAddress();
                    else
                        addAddress();
                }
            }
        });
        // Enabled only now, after populateClientAddressForm has run, so a prefilled full postal
        // code does not start a lookup during creation.
        canUpdateFreight = true;
        clientInformeActionsExternalApis.recoverCurrentAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so the external APIs are set up again each time the
        // screen returns to the foreground.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_address));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Deletion is offered only when editing an existing address outside checkout, and when the
        // resource flag does not disable it. Because isUpdate implies clientAddressExtra is
        // non-null, the removal path always has an address to send.
        if (isUpdate && !fromCheckout && !getResources().getBoolean(R.bool.MIBEVEL_DISABLE_PROFILE_DELETE_ADDRESS)) {
            MenuItem deleteAddress = menu.add(R.string.confirm_remove_address_dialog_title);
            deleteAddress.setIcon(R.drawable.ic_trash);
            deleteAddress.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            deleteAddress.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onRemoveAddressClick();
                    return true;
                }
            });
            tintNavigationIcon(deleteAddress);
        }
        return true;
    }

    /**
     * Asks for confirmation first. Only the OK button calls the service; cancel just closes the
     * dialog.
     */
    private void onRemoveAddressClick() {
        ClientAddress clientAddress = clientAddressExtra;
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.confirm_remove_address_dialog_title);
        dialog.setDescription(R.string.confirm_remove_address_dialog_description);
        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeClientAddressFromService(clientAddress);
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

    private void removeClientAddressFromService(@NonNull ClientAddress clientAddress) {
        showLoadingDialog();
        // On success the activity finishes without dismissing the loading dialog. On error the
        // dialog is dismissed and the error shown, leaving the user on the form.
        ClientService.getInstance().removeAddress(clientAddress, new ServiceObserver<String>(String.class) {
            @Override
            public void onSuccess(String response) {
                clientInformeActionsExternalApis.sendInformeOldAddressAndNewAddress();
                finish();
            }

            @Override
            public void onError(@NotNull MibevelError mibevelError) {
                dismissLoadingDialog();
                showError(mibevelError);
            }
        });
    }

    private void getAddressFromCep(String cep) {
        Methods.hideKeyboard(this, postalCode);
        // Cleared so that further mask callbacks start no second lookup while this one is pending.
        // It is set back to true when the lookup returns, with a result or an error.
        canUpdateFreight = false;

        ClientAddress address = new ClientAddress();
        address.setPostalCode(cep);
        ClientService.getInstance(this).getAddressFromCep(address, getAddressFromCepReturn);
    }


    /**
     * Each check runs even after one fails, so every empty required field shows its error at once.
     * Filled fields have earlier errors cleared. Complement is optional. When the state spinner is
     * in use, its selection is not checked, since the spinner always has an item selected.
     */
    private boolean validateAddress() {

        String zipCode = postalCode.getText().toString();
        String streetText = street.getText().toString();
        String numberText = number.getText().toString();
        String complementText = complement.getText().toString();
        String neighborhoodText = neighborhood.getText().toString();
        String cityText = city.getText().toString();

        boolean valid = true;
        if (TextUtils.isEmpty(zipCode)) {
            postalCode.setError(getString(R.string.error_zip_code_not_informed));
            valid = false;
        } else {
            postalCode.setError(null);
        }

        String regionId;
        // Here the local String state shadows the state EditText field. Inside this branch, state
        // refers to the spinner text; the else branches use the field.
        if (StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo) != null) {
            String state = state_spinner.getSelectedItem().toString();
            regionId = StateCombo.get(state);

        } else if (TextUtils.isEmpty(state.getText().toString())) {
            state.setError(getString(R.string.error_state_not_informed));
            valid = false;
        } else {
            state.setError(null);
        }

        if (TextUtils.isEmpty(cityText)) {
            city.setError(getString(R.string.error_city_not_informed));
            valid = false;
        } else {
            city.setError(null);
        }

        if (TextUtils.isEmpty(streetText)) {
            street.setError(getString(R.string.error_street_not_informed));
            valid = false;
        } else {
            street.setError(null);
        }

        if (TextUtils.isEmpty(numberText)) {
            number.setError(getString(R.string.error_number_not_informed));
            valid = false;
        } else {
            number.setError(null);
        }

        if (TextUtils.isEmpty(neighborhoodText)) {
            neighborhood.setError(getString(R.string.error_neighborhood_not_informed));
            valid = false;
        } else {
            neighborhood.setError(null);
        }
        return valid;
    }

    /**
     * Builds a new address from the form. It has no address id, so the service treats it as a new
     * record.
     */
    private void addAddress() {
        showLoadingDialog();
        ClientAddress clientAddress = new ClientAddress();
        clientAddress.setPostalCode(postalCode.getText().toString());
        clientAddress.setStreet(street.getText().toString());
        clientAddress.setNumber(number.getText().toString());
        clientAddress.setComplement(complement.getText().toString());
        clientAddress.setNeighborhood(neighborhood.getText().toString());
        clientAddress.setCity(city.getText().toString());

        if (StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo) != null) {
            String state = state_spinner.getSelectedItem().toString();
            // Sends the region id for the chosen spinner name, looked up in StateCombo, instead of
            // state text.
            clientAddress.setRegionId(StateCombo.get(state));

        } else {
            clientAddress.setState(state.getText().toString());
        }

        // clientData can be null when no client is stored. The token is then left unset.
        if (clientData != null)
            clientAddress.setClientToken(clientData.getToken());

        // From checkout the address is attached to the current cart, and cartReturn saves the
        // returned cart. Otherwise it is registered on the client profile, and clientReturn
        // reports RESULT_OK.
        if (fromCheckout) {
            clientAddress.setCartId(cartManager.getCartId());
            CartService.getInstance(this).addAddress(clientAddress, cartReturn);
        } else {
            ClientService.getInstance(this).registerNewAddress(clientAddress, clientReturn);
        }

    }

    /**
     * Same as addAddress, but it carries the address id of clientAddressExtra so the existing
     * record is changed. It must only run when isUpdate is true, since clientAddressExtra is
     * non-null only then.
     */
    private void updateAddress() {
        showLoadingDialog();
        ClientAddress clientAddress = new ClientAddress();
        clientAddress.setAddressId(clientAddressExtra.getAddressId());
        clientAddress.setPostalCode(postalCode.getText().toString());
        clientAddress.setStreet(street.getText().toString());
        clientAddress.setNumber(number.getText().toString());
        clientAddress.setComplement(complement.getText().toString());
        clientAddress.setNeighborhood(neighborhood.getText().toString());
        clientAddress.setCity(city.getText().toString());

        if (StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo) != null) {
            String state = state_spinner.getSelectedItem().toString();
            clientAddress.setRegionId(StateCombo.get(state));

        } else {
            clientAddress.setState(state.getText().toString());
        }

        if (clientData != null)
            clientAddress.setClientToken(clientData.getToken());

        // In checkout an edited address is also sent through the cart's addAddress call, the same
        // as a new one.
        if (fromCheckout) {

            clientAddress.setCartId(cartManager.getCartId());
            CartService.getInstance(this).addAddress(clientAddress, cartReturn);
        } else {
            ClientService.getInstance(this).updateAddress(clientAddress, clientReturn);
        }

    }

    /**
     * On success the returned cart is stored locally before finishing, so other screens read the
     * cart with its new address.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart c) {
            cartManager.saveCart(c);
            finish();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Success sets RESULT_OK before finishing so the calling screen can tell that the address list
     * changed. On error the loading dialog is dismissed and the user stays on the form.
     */
    ClientCallback.ClientAddressReturn clientReturn = new ClientCallback.ClientAddressReturn() {
        @Override
        public void returnSuccess(@NonNull ClientAddress clientAddress) {

            setResult(RESULT_OK);
            returnToProfileActivity();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Fills every text field, then selects the spinner entry whose region id matches. If no key
     * matches, or the address has no region id, the spinner keeps its default selection.
     */
    private void populateClientAddressForm(ClientAddress clientAddress) {
        postalCode.setText(clientAddress.getPostalCode());
        street.setText(clientAddress.getStreet());
        number.setText(clientAddress.getNumber());
        complement.setText(clientAddress.getComplement());
        city.setText(clientAddress.getCity());
        state.setText(clientAddress.getState());
        neighborhood.setText(clientAddress.getNeighborhood());

        if (clientAddress.getRegionId() != null) {
            String test = clientAddress.getRegionId();
            Object key = getKeyFromValue(StateCombo, test);
            if (key != null) {
                String MyState = key.toString();
                state_spinner.setSelection(adapterSpinnerState.getPosition(MyState));
            }
        }
    }

    /**
     * Linear search that returns the first key whose value equals the given value, or null when
     * none matches. Every value in the map must be non-null, because equals is called on each one.
     * With duplicate values, which key is returned depends on the map's iteration order.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Callback for the postal-code lookup. Both paths dismiss the loading dialog. On error,
     * lookups are enabled again so the user can retry by editing the postal code.
     */
    ClientCallback.ClientAddressReturn getAddressFromCepReturn = new ClientCallback.ClientAddressReturn() {
        @Override
        public void returnSuccess(@NonNull ClientAddress clientAddress) {
            dismissLoadingDialog();
            getAddressFromCepReturn(clientAddress);
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            canUpdateFreight = true;
            showError(error);
        }
    };

    /**
     * An empty state in the response is treated as "address not found". A toast is shown and every
     * field except the postal code is cleared. Otherwise the fields are filled and the spinner is
     * moved to the matching region. Either way, canUpdateFreight is set back to true at the end,
     * so the next full postal code starts a new lookup.
     */
    public void getAddressFromCepReturn(ClientAddress clientAddress) {
        dismissLoadingDialog();

        if (TextUtils.isEmpty(clientAddress.getState())) {
            Toast.makeText(this, getString(R.string.status_address_not_found), Toast.LENGTH_SHORT).show();
            street.setText("");
            number.setText("");
            complement.setText("");
            city.setText("");
            state.setText("");
            neighborhood.setText("");
        } else {

            street.setText(clientAddress.getStreet());
            number.setText(clientAddress.getNumber());
            complement.setText(clientAddress.getComplement());
            city.setText(clientAddress.getCity());
            state.setText(clientAddress.getState());
            neighborhood.setText(clientAddress.getNeighborhood());


            if (clientAddress.getRegionId() != null) {
                String test = clientAddress.getRegionId();
                Object key = getKeyFromValue(StateCombo, test);
                if (key != null) {
                    String MyState = key.toString();
                    state_spinner.setSelection(adapterSpinnerState.getPosition(MyState));
                }
            }
        }
        canUpdateFreight = true;
    }

    /**
     * Ends the activity; the result code must already be set, as clientReturn does before calling
     * this.
     */
    private void returnToProfileActivity() {
        finish();
    }
}
