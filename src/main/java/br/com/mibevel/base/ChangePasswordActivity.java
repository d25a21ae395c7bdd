/*
 * Changes the signed-in client's password through a PIN sent to the stored client email. onCreate
 * requests a PIN right away, and the user then enters it with a new password and its confirmation.
 * The fields are checked locally before forgetPassword is called with the email, PIN and password.
 * On success the returned client data is saved, the change is reported to analytics, and a dialog
 * closes the screen. The resendPin flag links the resend button to the sendPin callback, so only a
 * resent PIN shows the server's message.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import org.jetbrains.annotations.NotNull;

public class ChangePasswordActivity extends ToolbarActivityHelper {

    /**
     * Label sent with the recover-password analytics event after a successful change.
     */
    private static final String CHANGE_PASSWORD = "change";

    private MibevelEditText code;
    private MibevelEditText password;
    private MibevelEditText confirm_password;
    /**
     * Set by the resend button and cleared by the next successful sendPin reply; the automatic
     * request from onCreate leaves it false, so that reply shows nothing. An error reply leaves it
     * unchanged.
     */
    private boolean resendPin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.label_change_password));

        code = (MibevelEditText) findViewById(R.id.pin_code);
        password = (MibevelEditText) findViewById(R.id.new_password);
        confirm_password = (MibevelEditText) findViewById(R.id.confirm_new_password);

        TextView password_requirements = (TextView) findViewById(R.id.change_password_requirements_label);
        // Html.fromHtml renders the markup in the requirements string as styled text.
        password_requirements.setText(Html.fromHtml(getString(R.string.label_create_password_requirements)));

        findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performChangePasswordClick();
            }
        });
        findViewById(R.id.resend_pin_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendPin = true;
                sendPin();
            }
        });

        confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // performChangePasswordClick returns true once a request has started, so the
                    // negation returns true, consuming the action, only when validation failed.
                    // For example, empty fields give false and then true here.
                    return !performChangePasswordClick();
                }
                return false;
            }
        });

        // A PIN is requested every time the activity is created, before the user can act.
        sendPin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, this.getString(R.string.screen_name_recovery_password));
    }

    @Override
    protected void onPause() {
        ExternalApis.INSTANCE.dispose(this);
        super.onPause();
    }

    /**
     * Every field is checked rather than stopping at the first problem, so all errors appear at
     * once; the result is true only when none was found.
     */
    private boolean checkFields() {

        boolean valid = true;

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

        // The match check runs only when both passwords are filled. For example, "abc" and "abd"
        // put a mismatch error on the confirmation and make the result false, while equal values
        // clear its error.
        if (!TextUtils.isEmpty(password.getText()) && !TextUtils.isEmpty(confirm_password.getText())) {
            if (!confirm_password.getText().toString().equals(password.getText().toString())) {
                confirm_password.setError(getResources().getString(R.string.error_passwords_dont_match));
                valid = false;
            } else {
                confirm_password.setError(null);
            }
        }

        return valid;
    }

    /**
     * The OK button closes the dialog and finishes the activity, ending the flow only after the
     * user acknowledges the change.
     */
    private void showSuccessDialog() {
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.SUCCESS);
        dialog.setTitle(R.string.password_change_successfully);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The email comes from ClientUtils.get(), the saved client, not from the screen. Errors are
     * always toasted, whether or not this was a resend.
     */
    public void sendPin() {
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(ClientUtils.get().getEmail());

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {

            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                if (resendPin) {
                    resendPin = false;
                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                showMessageError(error);
            }
        });
    }

    /**
     * The return value tells whether a request was sent, not whether the change succeeded; that
     * outcome arrives later in the callbacks.
     */
    private boolean performChangePasswordClick() {
        if (checkFields()) {
            showLoadingDialog(this);

            LoginBody body = new LoginBody();
            body.setEmail(ClientUtils.get().getEmail());
            body.setPin(code.getText().toString());
            body.setPassword(password.getText().toString());

            ClientService.getInstance(this).forgetPassword(body, new ClientCallback.ClientReturn() {
                @Override
                public void returnSuccess(@NotNull ClientData clientData) {
                    dismissLoadingDialog();
                    // The returned client replaces the saved one before the success dialog is
                    // shown.
                    ClientUtils.save(clientData);
                    ExternalApis.INSTANCE.sendRecoverPassword(CHANGE_PASSWORD);
                    showSuccessDialog();
                }

                @Override
                public void returnError(@NotNull MibevelError error) {
                    dismissLoadingDialog();
                    showMessageError(error);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * MibevelErrorMessage turns the error into user-facing text, shown in a short toast.
     */
    public void showMessageError(MibevelError mibevelError) {
        Toast.makeText(this, MibevelErrorMessage.getMessage(this, mibevelError), Toast.LENGTH_SHORT).show();
    }
}
