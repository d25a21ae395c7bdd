/*
 * Collects a postal address for a client being registered to a sales channel and submits it with
 * company data passed in by the intent. The postal code field is masked and limited to 9
 * characters. When the mask reports full length, a lookup fills street, complement, city, state
 * and neighborhood, and canUpdateFreight stops lookups from overlapping. Save checks the required
 * fields, then sends the client and address to the registration service. A non-empty success
 * message appears in a dialog whose dismissal sets RESULT_OK and closes the screen. Errors from
 * either request go to showError and leave the form as it is.
 */
package br.com.mibevel.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.AddRegisterClientSalesChannel;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class RegisterAddressSalesChannelActivity extends MibevelBaseActivity {

    public static final String EXTRA_CLIENT_ADDRESS = "ClientAddressExtra";

    public EditText postalCode;
    public EditText street;
    public EditText number;
    public EditText complement;
    public EditText neighborhood;
    public EditText city;
    public EditText state;
    public Button saveChanges;
    /**
     * Decoded from the "company_information" JSON extra; this is the client sent with the address.
     * Gson gives null when the extra is missing.
     */
    private ClientData clientDataExtra;
    ClientData clientData;
    ClientAddress clientAddressExtra;
    CartManager cartManager;
    private MibevelProgressDialog loadingDialog;

    /**
     * Static but set to 9 on every onCreate before the length filter uses it.
     */
    private static int postalCodeLength;
    private static final String LOG_TAG = "AddressClientAdd";
    Boolean isUpdate = false;

    /**
     * Gates the postal-code lookup. It stays false until onCreate completes and while a lookup is
     * in flight. It is set back to true when a lookup completes, with a result or an error.
     */
    private boolean canUpdateFreight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExternalApis.INSTANCE.initialize(this);
        setContentView(R.layout.activity_register_address_sales_channel);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_register);
        clientDataExtra = new Gson().fromJson(getIntent().getStringExtra("company_information"), ClientData.class);
        clientData = ClientUtils.get();

        cartManager = new CartManager(this);

        postalCode = (EditText) findViewById(R.id.postal_code);
        street = (EditText) findViewById(R.id.street_name);
        number = (EditText) findViewById(R.id.street_number);
        complement = (EditText) findViewById(R.id.complement);
        neighborhood = (EditText) findViewById(R.id.neighborhood);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        postalCodeLength = 9;
        // The length filter caps the raw input at 9 characters. This is the length at which the
        // mask callback below reports maximum size.
        postalCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(postalCodeLength)});
        // The mask reformats the postal code as the user types and calls back when the text
        // reaches its maximum size.
        TextWatcher watcher = Mask.create(getResources().getString(R.string.mask_zip_code), postalCode, new Mask.Callback() {
            @Override
            public void onTextReachMaxSize() {
                // While a lookup is running, further max-size notifications are ignored, so only
                // one request is in flight at a time.
                if (canUpdateFreight) {
                    getAddressFromCep(postalCode.getText().toString());
                }
            }
        });
        postalCode.addTextChangedListener(watcher);

        saveChanges = (Button) findViewById(R.id.save_changes_button);
        // The button color comes from the store theme, not the layout.
        saveChanges.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden and the request is sent only when every required field
                // passes.
                if (validateAddress()) {
                    Methods.hideKeyboard(RegisterAddressSalesChannelActivity.this, toolbar);
                    addAddress();
                }
            }
        });

        canUpdateFreight = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_address));
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Clearing the flag before the request blocks new lookups. The error callback sets it back
     * directly, and the success path does so through getAddressFromCepReturn.
     */
    private void getAddressFromCep(String cep) {
        canUpdateFreight = false;
        Methods.hideKeyboard(RegisterAddressSalesChannelActivity.this, postalCode);
        ClientAddress address = new ClientAddress();
        // The postal code is sent as typed, mask formatting included.
        address.setPostalCode(cep);
        ClientService.getInstance(this).getAddressFromCep(address, new ClientCallback.ClientAddressReturn() {
            @Override
            public void returnSuccess(@NotNull ClientAddress clientAddress) {
                dismissLoadingDialog();
                getAddressFromCepReturn(clientAddress);
            }

            @Override
            public void returnError(@NotNull MibevelError e) {
                dismissLoadingDialog();
                showError(e);
                canUpdateFreight = true;
            }
        });
    }

    /**
     * Every field is checked before returning, so each missing one shows its error. Number and
     * complement are not required.
     */
    private boolean validateAddress() {
        boolean valid = true;

        String cep = postalCode.getText().toString();
        String streetName = street.getText().toString();
        complement.getText().toString();
        String neighborhoodName = neighborhood.getText().toString();
        String cityName = city.getText().toString();

        if (TextUtils.isEmpty(cep)) {
            postalCode.setError(getString(R.string.error_zip_code_not_informed));
            valid = false;
        } else {
            postalCode.setError(null);
        }

        if (TextUtils.isEmpty(state.getText().toString())) {
            state.setError(getString(R.string.error_state_not_informed));
            valid = false;
        } else {
            state.setError(null);
        }

        if (TextUtils.isEmpty(cityName)) {
            city.setError(getString(R.string.error_city_not_informed));
            valid = false;
        } else {
            city.setError(null);
        }

        if (TextUtils.isEmpty(streetName)) {
            street.setError(getString(R.string.error_street_not_informed));
            valid = false;
        } else {
            street.setError(null);
        }

        if (TextUtils.isEmpty(neighborhoodName)) {
            neighborhood.setError(getString(R.string.error_neighborhood_not_informed));
            valid = false;
        } else {
            neighborhood.setError(null);
        }

        return valid;
    }

    private void addAddress() {
        showLoadingDialog();

        // The address is built from the raw text of each field, and the client is the one decoded
        // from the intent.
        ClientAddress address = new ClientAddress();

        address.setPostalCode(postalCode.getText().toString());
        address.setStreet(street.getText().toString());
        address.setNumber(number.getText().toString());
        address.setComplement(complement.getText().toString());
        address.setNeighborhood(neighborhood.getText().toString());
        address.setCity(city.getText().toString());
        address.setState(state.getText().toString());

        AddRegisterClientSalesChannel addressRegister = new AddRegisterClientSalesChannel();
        addressRegister.setClient(clientDataExtra);
        addressRegister.setAddress(address);

        ClientService.getInstance(this).registerClientSalesChannel(addressRegister, new ClientCallback.RegisterClientSalesChannelReturn() {
            @Override
            public void returnSuccess(@NotNull String success) {
                // The success path leaves the loading dialog open here;
                // registerClientSalesChannelReturn dismisses it.
                registerClientSalesChannelReturn(success);
            }

            @Override
            public void returnError(@NotNull MibevelError e) {
                dismissLoadingDialog();
                showError(e);
            }
        });
    }

    public void getAddressFromCepReturn(ClientAddress address) {
        dismissLoadingDialog();

        // An empty or null state counts as "address not found". For example, a response with a
        // null state shows the toast and clears street, complement, city, state and neighborhood.
        // Postal code and number are kept.
        if (TextUtils.isEmpty(address.getState())){
            Toast.makeText(this, getString(R.string.status_address_not_found), Toast.LENGTH_SHORT).show();
            street.setText("");
            complement.setText("");
            city.setText("");
            state.setText("");
            neighborhood.setText("");
        } else {
            street.setText(address.getStreet());
            complement.setText(address.getComplement());
            city.setText(address.getCity());
            state.setText(address.getState());
            neighborhood.setText(address.getNeighborhood());
        }

        // Lookups are turned back on whether or not the address was found.
        canUpdateFreight = true;
    }

    public void registerClientSalesChannelReturn(String message) {
        dismissLoadingDialog();
        // With an empty message the loading dialog closes but no dialog appears, no result is set
        // and the screen stays open.
        if (!TextUtils.isEmpty(message)) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.SUCCESS);
            dialog.setTitle(getString(R.string.sales_channel_confirmation_title));
            dialog.setDescription(message);
            dialog.setOkText(android.R.string.ok);
            // Any dismissal of the success dialog sets the result and closes the screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.show();
        }
    }
}
