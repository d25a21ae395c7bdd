/*
 * Runs a two-step password recovery screen. First a valid email asks the client service to send a
 * PIN. Then the PIN and a confirmed new password are sent to reset the password. The email check
 * runs from the recover button, the resend button, the keyboard Done action and loss of focus on
 * the email field. lastEmail holds the address a PIN was last requested for, so checking that same
 * address again only marks the field as successful. After a successful reset with non-null client
 * data, the data goes back to the caller as JSON in the result intent and the screen closes.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

public class RecoveryPasswordActivity extends ToolbarActivityHelper {

    /**
     * Intent extra key. Only its presence is tested, and it picks the reset-password title over
     * the forgotten-password title.
     */
    public static String RESETPASS = "RESETPASS";

    private MibevelEditText email;
    private MibevelEditText code;
    private MibevelEditText password;
    private MibevelEditText confirm_password;

    /**
     * Address of the last PIN request. It starts empty, so the first valid address always sends a
     * request, and it stays set even when that request fails.
     */
    private String lastEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_password);

        if(getIntent().hasExtra(RESETPASS)) {
            setTitle(R.string.label_reset_my_password);
        } else {
            setTitle(R.string.label_forget_password);
        }

        setDisplayHomeAsUpEnabled(true);

        email = (MibevelEditText) findViewById(R.id.email_for_recovery);
        code = (MibevelEditText) findViewById(R.id.pin_code);
        password = (MibevelEditText) findViewById(R.id.new_password);
        confirm_password = (MibevelEditText) findViewById(R.id.confirm_new_password);

        ImageButton recoverPasswordButton = (ImageButton) findViewById(R.id.recover_password_button);
        Button resendPinButton = (Button) findViewById(R.id.resend_pin_code);
        Button changePasswordButton = (Button) findViewById(R.id.change_password_button);

        recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmailField();
            }
        });

        resendPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing lastEmail makes checkEmailField send a new PIN even when the address
                // has not changed.
                lastEmail = "";
                checkEmailField();
            }
        });

        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action clears the success mark first. checkEmailField sets it again
                // only for a repeated address; otherwise sendPinReturn sets it when the PIN is
                // sent.
                email.setSuccess(false);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkEmailField();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation on focus loss runs only while the email field is attached to a
                // window.
                if (!hasFocus && ViewCompat.isAttachedToWindow(email)) {
                    checkEmailField();
                }
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPinField();
            }
        });

        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPinField();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialized on each resume and disposed in onPause, so the external APIs are active only
        // while the screen is in the foreground.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_recovery_password));
    }

    @Override
    protected void onPause() {
        super.onPause();

        Methods.hideKeyboard(this, email);

        ExternalApis.INSTANCE.dispose(this);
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

    /**
     * Checks all four fields without stopping at the first failure, so every error shows at once.
     * Here the email only has to be non-empty and is not matched against the address pattern. The
     * PIN request runs only when every check passes.
     */
    private void checkPinField() {
        Boolean valid = true;

        if (TextUtils.isEmpty(email.getText().toString())) {
            email.setError(getResources().getString(R.string.error_invalid_email_format));
            valid = false;
        } else {
            email.setError(null);
        }

        if (TextUtils.isEmpty(code.getText().toString())) {
            code.setError(getResources().getString(R.string.status_please_inform_code));
            valid = false;
        } else {
            code.setError(null);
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

        // The match check runs only when both passwords are present and can override the cleared
        // error above. For example, password "abc" and confirmation "abd" first clear the
        // confirmation error, then get the mismatch error and set valid to false.
        if (!TextUtils.isEmpty(password.getText().toString()) && !TextUtils.isEmpty(confirm_password.getText().toString())) {
            if (!confirm_password.getText().toString().equals(password.getText().toString())) {
                confirm_password.setError(getResources().getString(R.string.error_passwords_dont_match));
                valid = false;
            } else {
                confirm_password.setError(null);
            }
        }

        if (valid) {
            validatePin(code.getText().toString(), password.getText().toString());
        }
    }

    private void checkEmailField() {
        email.setSuccess(false);

        // Text that is empty or fails the platform email pattern, such as "user@", gets the
        // invalid-format error and sends nothing.
        if (!TextUtils.isEmpty(email.getText().toString()) && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            // Same address as the last request: the field is marked successful and no new PIN is
            // sent.
            if (lastEmail.equals(email.getText().toString())) {
                email.setSuccess(true);
            } else {
                // Recording the address before the request means a second trigger for the same
                // text sends nothing. An example is Done followed by losing focus.
                lastEmail = email.getText().toString();
                email.setError(null);
                sendPin();
            }
        } else {
            email.setError(getResources().getString(R.string.error_invalid_email_format));
        }
    }

    private void sendPin() {
        // Each of the two sendPinReturn callbacks dismisses this dialog.
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(email.getText().toString());

        // The request body carries only the email.
        ClientService.getInstance(this).sendPin(body, sendPinReturn);
    }

    private void validatePin(String pin, String newPassword) {
        // The reset request sends email, PIN and new password together in one body.
        Methods.hideKeyboard(this, code);
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(email.getText().toString());
        body.setPin(pin);
        body.setPassword(newPassword);

        ClientService.getInstance(this).forgetPassword(body, forgetPasswordReturn);
    }

    /**
     * On success the email is marked valid and focus moves to the PIN field, ready for the reset
     * step.
     */
    ClientCallback.StringReturn sendPinReturn = new ClientCallback.StringReturn() {
        @Override
        public void returnSuccess(String message) {
            dismissLoadingDialog();
            email.setSuccess(true);
            code.requestFocus();
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.message_pin_sent_login), Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public void returnError(MibevelError e) {
            dismissLoadingDialog();
            Toast.makeText(RecoveryPasswordActivity.this, MibevelErrorMessage.getMessage(RecoveryPasswordActivity.this, e), Toast.LENGTH_SHORT).show();
        }
    };

    ClientCallback.ClientReturn forgetPasswordReturn = new ClientCallback.ClientReturn() {
        @Override
        public void returnSuccess(ClientData clientData) {
            dismissLoadingDialog();

            // When client data is null the dialog closes, but no result event is sent and the
            // screen stays open.
            if (clientData == null) {
                return;
            }

            ExternalApis.INSTANCE.sendRecoverPasswordResult("","Success");
            getClientReturn(clientData);
        }

        @Override
        public void returnError(MibevelError e) {
            ExternalApis.INSTANCE.sendRecoverPasswordResult("","Fail");

            dismissLoadingDialog();
            Toast.makeText(RecoveryPasswordActivity.this, MibevelErrorMessage.getMessage(RecoveryPasswordActivity.this, e), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Serializes the client with Gson into the "client" extra, sets RESULT_OK and closes the
     * screen.
     */
    private void getClientReturn(ClientData client) {
        Intent intent = new Intent();
        intent.putExtra("client", new Gson().toJson(client));
        setResult(RESULT_OK, intent);
        dismissLoadingDialog();
        finish();
    }
}
