/*
 * Fetches the integration config from the API whose root URL comes from the MIBEVEL_NEW_API_URL
 * string resource, through Service.get. getInstance must run before getConfig, and the response
 * body goes to the ServiceObserver as the raw string.
 */
package br.com.mibevel.configurationpresenter;

import android.content.Context;

import androidx.annotation.NonNull;

import br.com.mibevel.provider.model.IntegrationConfig;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;

public class IntegrationConfigService {

    private static IntegrationConfigService instance;
    private String baseUrl;

    public static IntegrationConfigService getInstance(Context context) {
        if (instance == null) {
            instance = new IntegrationConfigService();
            // The URL is read from resources only when the instance is first created, so the
            // Context passed on later calls is ignored.
            instance.baseUrl = context.getString(R.string.MIBEVEL_NEW_API_URL);
        }

        return instance;
    }

    public void getConfig(final ServiceObserver<IntegrationConfig> callback) {
        String URL = baseUrl + "/config";

        Service.get(URL, new ServiceCallback() {
            @Override
            public void returnSuccess(@NonNull String result) {
                // The body is passed on as the raw string, and errors go to onError.
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(@NonNull MibevelError error) {
                callback.onError(error);
            }
        });
    }
}
