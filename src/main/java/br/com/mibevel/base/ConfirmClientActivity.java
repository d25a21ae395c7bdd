/*
 * Confirms a client account using the client passed in as JSON. The screen collects an optional
 * PIN and a new password entered twice, checks them locally and then sends email, PIN and password
 * to ClientService.validateClient. On success it sends a registration event, links the client to
 * push notifications and returns the client JSON with RESULT_OK before finishing. When the store
 * configuration turns PIN confirmation off, the PIN field and resend button are hidden and the PIN
 * is not required. The resend button asks the server to send a new PIN to the same email.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class ConfirmClientActivity extends ToolbarActivityHelper {

    /**
     * When this extra is true, the title and button switch to the validate-account text instead of
     * the registration title.
     */
    public final static String FROM_LOGIN = "SP_CONFIRM_FROM_LOGIN";

    /**
     * The client arrives as a Gson JSON string; only its email is used afterwards.
     */
    public final static String KEY_CLIENT = "clientData";

    protected MibevelEditText code, password, confirm_password;

    protected ClientData client;

    private TextInputLayout input_code;

    private TextView label_confirm_account;

    private Button btn_send_code_again;

    /**
     * Shared by sendPin and validateClient; it stays null when the client extra is missing.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_client);
        setTitle(getResources().getString(R.string.title_activity_register_client));
        setDisplayHomeAsUpEnabled(true);

        code = findViewById(R.id.pin_code);
        password = findViewById(R.id.new_password);
        confirm_password = findViewById(R.id.confirm_new_password);
        btn_send_code_again = findViewById(R.id.resend_pin_code);
        Button btn_confirm = findViewById(R.id.create_account_button);
        input_code = findViewById(R.id.input_code);
        label_confirm_account = findViewById(R.id.label_confirm_account);

        // Gson returns null for a null string, so a missing extra leaves client null instead of
        // throwing.
        client = new Gson().fromJson(getIntent().getStringExtra(KEY_CLIENT), ClientData.class);

        if(client != null) {
            email = client.getEmail();
        }

        if (getIntent().getBooleanExtra(FROM_LOGIN, false)) {

            setTitle(getResources().getString(R.string.validate_account));
            btn_confirm.setText(getResources().getString(R.string.validate_account));

        }

        // Runs after the views are looked up, because hidePinConfirmation changes input_code, the
        // resend button and the label.
        if(!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasPinConfirmation)) {

            this.hidePinConfirmation();
        }

        btn_send_code_again.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendPin();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFields();
            }
        });

        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Pressing done on the PIN field submits the form; returning false still lets the
                // editor's default handling run.
                if(i == EditorInfo.IME_ACTION_DONE) {

                    checkFields();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialized on each resume and disposed on each pause, so the external APIs are only
        // active while the screen is visible.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_confirm_client));
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(ConfirmClientActivity.this);
    }

    private void checkFields() {
        // Every field is checked even after one fails, so all errors appear at once; valid is only
        // ever cleared.
        boolean valid = true;

        // The PIN is required only under the same configuration flag that keeps its field visible
        // in onCreate.
        if (StoreConfig.getInstance(ConfirmClientActivity.this).getConfigurationBoolean(ConfigurationEnum.hasPinConfirmation)) {

            if (TextUtils.isEmpty(code.getText().toString())) {

                code.setError(getResources().getString(R.string.status_please_inform_code));
                valid = false;
            } else {

                code.setError(null);
            }
        }

        if (TextUtils.isEmpty(password.getText().toString())) {

            password.setError(getResources().getString(R.string.error_password_not_informed));
            valid = false;
        } else {

            password.setError(null);
        }

        if (TextUtils.isEmpty(confirm_password.getText().toString())) {

            confirm_password.setError(getResources().getString(R.string.error_confirm_password_not_informed));
            valid = false;
        } else {

            confirm_password.setError(null);
        }

        // The match test runs only when both fields are filled, so an empty confirmation shows its
        // own error; "abc" against "abd" sets the mismatch error on the confirmation field.
        if (!TextUtils.isEmpty(password.getText().toString()) && !TextUtils.isEmpty(confirm_password.getText().toString())) {

            if (!confirm_password.getText().toString().equals(password.getText().toString())) {

                confirm_password.setError(getResources().getString(R.string.error_passwords_dont_match));
                valid = false;
            } else {

                confirm_password.setError(null);
            }
        }

        if (valid) {

            validateClient();
        }
    }

    private void sendPin() {
        // The dialog is dismissed in both callbacks, so a failed request does not leave it on
        // screen.
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(email);

        ClientService.getInstance(ConfirmClientActivity.this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String response) {
                dismissLoadingDialog();
                // The server's success text is shown to the user as returned.
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), MibevelErrorMessage.getMessage(ConfirmClientActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void validateClient() {
        Methods.hideKeyboard(ConfirmClientActivity.this, code);
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(email);
        // The PIN field's text is sent whenever it is not null, even when the field is hidden
        // because PIN confirmation is off.
        if (code.getText() != null) {
            body.setPin(code.getText().toString());
        }
        body.setPassword(password.getText().toString());

        ClientService.getInstance(ConfirmClientActivity.this).validateClient(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData response) {
                dismissLoadingDialog();
                // Success hands the returned client to getClientReturn, which ends the activity.
                getClientReturn(response);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), MibevelErrorMessage.getMessage(ConfirmClientActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void hidePinConfirmation() {

        input_code.setVisibility(View.GONE);
        btn_send_code_again.setVisibility(View.GONE);
        // With no PIN step, the label is replaced by the text for confirming without a PIN.
        label_confirm_account.setText(getString(R.string.label_confirm_account_without_pin));
    }

    private void getClientReturn(ClientData clientData) {

        // Send confirmation of registration event
        if (clientData.getEmail() != null) {
            // The event is sent only when the email is known; missing first or last names are sent
            // as empty strings.
            ExternalApis.INSTANCE.sendConfirmRegisterClientResult(clientData.getEmail(),
                clientData.getFirstName() == null ? "" : clientData.getFirstName(),
                clientData.getLastName() == null ? "" : clientData.getLastName(),
                "Success");
        }

        // Registers the confirmed client with the push service.
        OneSignal.setExternalUserId(clientData);

        Intent data = new Intent();

        // The caller reads the result under "client", which differs from the "clientData" key used
        // for the input extra.
        data.putExtra("client", new Gson().toJson(clientData));

        ConfirmClientActivity.this.setResult(RESULT_OK, data);

        ConfirmClientActivity.this.finish();
    }
}
