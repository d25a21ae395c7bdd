package br.com.mibevel.base;

import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SalesChannel;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

/**
 * Login asked for by a sales channel that needs a logged-in client. Once logged in, the chosen
 * channel is set again, which now saves it, and Home opens; the caller gets RESULT_OK.
 */
public class LoginSaleChannelActivity extends LoginActivity {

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
