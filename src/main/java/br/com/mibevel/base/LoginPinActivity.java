/*
 * Runs a two-step email and PIN login on one screen. sendPin checks the email, asks ClientService
 * to send a code and, on success, stores the address in sentEmail and reveals the code field; both
 * the send and the resend buttons call it. loginWithPin checks the code and asks ClientService to
 * validate it together with sentEmail, and a valid client closes the activity. Each request shows
 * the loading dialog, and each of its callbacks dismisses it before doing anything else.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * Login by PIN: a code is sent to the email, and the email with the code is validated. On success
 * it finishes with RESULT_OK and the client as JSON under LoginActivity.KEY_RESPONSE_CLIENT.
 */
public class LoginPinActivity extends MibevelBaseActivity {

    private MibevelEditText email;
    private MibevelEditText code;
    /**
     * Made visible only by a successful send; nothing in this class hides it again.
     */
    private View codeContainer;

    /**
     * The email the code was sent to; the code is validated against it even if the field changed.
     */
    private String sentEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pin);
        setTitle(R.string.title_activity_login_pin);
        setDisplayHomeAsUpEnabled(true);

        email = findViewById(R.id.login_pin_email);
        code = findViewById(R.id.pin_code);
        codeContainer = findViewById(R.id.login_pin_code_container);

        Button sendButton = findViewById(R.id.login_pin_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPin();
            }
        });

        // Resend runs the same sendPin as the send button, using whatever the email field holds at
        // that moment, so it can also replace sentEmail.
        Button resendButton = findViewById(R.id.resend_pin_code);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPin();
            }
        });

        Button confirmButton = findViewById(R.id.login_pin_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithPin();
            }
        });
    }

    private void sendPin() {
        // getText can return null. Null and blank text both end up empty after trim, so the first
        // check below catches both.
        final String emailText = email.getText() == null ? "" : email.getText().toString().trim();

        if (TextUtils.isEmpty(emailText)) {
            email.setError(getString(R.string.error_email_not_informed));
            return;
        }
        // The format is checked only after the emptiness check, so an empty field gets the
        // not-informed message rather than the format message.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return;
        }
        // Clears any message left by an earlier failed attempt.
        email.setError(null);

        Methods.hideKeyboard(this, email);
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(emailText);

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String response) {
                dismissLoadingDialog();
                // emailText was captured when the button was clicked, so edits made while the
                // request runs do not change the address the code is validated against.
                sentEmail = emailText;
                codeContainer.setVisibility(View.VISIBLE);
                code.requestFocus();

                // A non-empty reply text is shown as a toast; an empty reply shows nothing.
                if (!TextUtils.isEmpty(response)) {
                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                // MibevelErrorMessage turns the error into text. The screen stays open so the user
                // can send again.
                Toast.makeText(getApplicationContext(), MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loginWithPin() {
        final String codeText = code.getText() == null ? "" : code.getText().toString().trim();

        if (TextUtils.isEmpty(codeText)) {
            code.setError(getString(R.string.status_please_inform_code));
            return;
        }
        code.setError(null);

        Methods.hideKeyboard(this, code);
        showLoadingDialog();

        LoginBody body = new LoginBody();
        // sentEmail is null until the first successful send.
        body.setEmail(sentEmail);
        body.setPin(codeText);

        ClientService.getInstance(this).validateClient(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData clientData) {
                dismissLoadingDialog();

                // validateClient passes an empty reply on as null.
                //noinspection ConstantConditions
                if (clientData == null) {
                    Toast.makeText(getApplicationContext(), R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent data = new Intent();
                data.putExtra(LoginActivity.KEY_RESPONSE_CLIENT, new Gson().toJson(clientData));
                // The result is set before finish so the caller receives RESULT_OK with the client
                // JSON.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
