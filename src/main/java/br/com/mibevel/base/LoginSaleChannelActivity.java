package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SalesChannel;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

/**
 * Login asked for by a sales channel that needs a logged-in client. Once logged in, the chosen
 * channel is set again, which now saves it, and Home opens; the caller gets RESULT_OK.
 * <p>
 * Creating an account here registers the client as usual and then the company's address for the
 * channel (RegisterAddressSalesChannelActivity, which gets the client as "company_information");
 * the registered client then logs in as a normal registration does.
 */
public class LoginSaleChannelActivity extends LoginActivity {

    private static final int REQUEST_REGISTER_CLIENT = 3575;
    private static final int REQUEST_REGISTER_ADDRESS = 3576;

    private String registeredClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View createAccount = findViewById(R.id.create_account);
        // Absent when login is disabled and the screen already closed.
        if (createAccount != null) {
            createAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RedirectController.redirect(LoginSaleChannelActivity.this, ModuleName.REGISTER_CLIENT, REQUEST_REGISTER_CLIENT, null);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REGISTER_CLIENT) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(KEY_RESPONSE_CLIENT)) {
                registeredClient = data.getStringExtra(KEY_RESPONSE_CLIENT);
                Intent address = new Intent(this, RegisterAddressSalesChannelActivity.class);
                address.putExtra("company_information", registeredClient);
                startActivityForResult(address, REQUEST_REGISTER_ADDRESS);
            }
            return;
        }
        if (requestCode == REQUEST_REGISTER_ADDRESS) {
            // Without the address the company is not registered in the channel: the login stays.
            if (resultCode == Activity.RESULT_OK && registeredClient != null) {
                setClient(new Gson().fromJson(registeredClient, ClientData.class), false);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCartReturnSuccess(Cart cart) {
        // Saves the client and finishes with RESULT_OK.
        super.onCartReturnSuccess(cart);

        SalesChannel channel = MibevelServiceConfig.getSalesChannel();
        if (channel != null) {
            SalesChannelHelper.setSalesChannel(channel);
        }

        RedirectEvaluator.evaluate(this, new Redirect(9));
    }
}
