package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

/**
 * The logged-in tele-sales agent enters the seller's utm, which is kept in the saved credentials,
 * and then goes to home.
 */
public class TeleSalesSellerSelect extends MibevelBaseActivity {

    private EditText utm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telesales_seller_select);

        utm = findViewById(R.id.telesales_seller_utm);

        Button selectButton = findViewById(R.id.telesales_seller_select_button);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSeller();
            }
        });
    }

    private void selectSeller() {
        final String utmText = utm.getText().toString();

        if (TextUtils.isEmpty(utmText)) {
            utm.setError(getString(R.string.telesales_error_utm_not_informed));
            return;
        }

        // Set by TeleSalesLogin, or loaded from preferences by the screen that opened this one.
        final TeleSalesCredentials credentials = MibevelServiceConfig.getTeleSalesCredentials();
        final String previousUtm = credentials.getUtm();

        // Service sends the utm as a request header, so it is set before the call.
        credentials.setUtm(utmText);
        MibevelServiceConfig.setTeleSalesCredentials(credentials);

        showLoadingDialog();
        CartService.getInstance(this).setUtmTeleSales(utmText, null, null, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart cart) {
                dismissLoadingDialog();

                MibevelConfig.getInstance().getSharedPreferences(TeleSalesSellerSelect.this).edit()
                        .putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, new Gson().toJson(credentials))
                        .apply();

                RedirectController.redirect(TeleSalesSellerSelect.this, ModuleName.HOME);
                finish();
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                // The seller was not accepted: later requests keep the previous one.
                credentials.setUtm(previousUtm);
                MibevelServiceConfig.setTeleSalesCredentials(credentials);
                showError(error);
            }
        });
    }
}
