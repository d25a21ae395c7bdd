/*
 * Collects an e-mail and password, rejects either one when empty, and calls
 * CartService.loginTeleSales with them. Before the call the credentials are set globally in
 * MibevelServiceConfig, and they are cleared again if the login fails. On success they are also
 * saved as Gson JSON in the app's shared preferences, and the seller selection screen replaces
 * this one.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

/**
 * Tele-sales agent login. Accepted credentials are saved under
 * TeleSalesCredentials.KEY_TELESALES_CREDENTIALS and the agent goes on to pick the seller.
 */
public class TeleSalesLogin extends MibevelBaseActivity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telesales_login);

        email = findViewById(R.id.telesales_login_email);
        password = findViewById(R.id.telesales_login_password);

        Button loginButton = findViewById(R.id.telesales_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String emailText = email.getText().toString();
        final String passwordText = password.getText().toString();

        // E-mail is checked first and the method stops at the first empty field. For example, with
        // both fields empty only the e-mail field shows an error.
        if (TextUtils.isEmpty(emailText)) {
            email.setError(getString(R.string.telesales_error_email_not_informed));
            return;
        }
        if (TextUtils.isEmpty(passwordText)) {
            password.setError(getString(R.string.telesales_error_password_not_informed));
            return;
        }

        // Final so the callback below can save this same object once the login succeeds.
        final TeleSalesCredentials credentials = new TeleSalesCredentials();
        credentials.setEmail(emailText);
        credentials.setPassword(passwordText);

        // Service sends the credentials as request headers, and that is what the backend checks.
        MibevelServiceConfig.setTeleSalesCredentials(credentials);

        showLoadingDialog();
        CartService.getInstance(this).loginTeleSales(emailText, passwordText, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart cart) {
                dismissLoadingDialog();

                // Only accepted credentials reach the preferences, as the JSON of this object.
                // apply writes asynchronously.
                MibevelConfig.getInstance().getSharedPreferences(TeleSalesLogin.this).edit()
                        .putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, new Gson().toJson(credentials))
                        .apply();

                startActivity(new Intent(TeleSalesLogin.this, TeleSalesSellerSelect.class));
                // finish removes the login from the back stack, so Back from seller selection does
                // not return here.
                finish();
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                // Rejected credentials must not go out with later requests.
                MibevelServiceConfig.setTeleSalesCredentials(null);
                showError(error);
            }
        });
    }
}
