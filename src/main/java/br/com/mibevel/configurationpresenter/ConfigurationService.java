package br.com.mibevel.configurationpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class ConfigurationService {

    private static ConfigurationService instance;
    private Boolean hasSSLPinning = false;
    private String baseUrl;

    /**
     * Lazily creates the single instance. baseUrl is read only here, so a later change to
     * MibevelServiceConfig's URL does not reach an existing instance.
     */
    public static ConfigurationService getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigurationService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }

        return instance;
    }

    /**
     * Fetches the store theme. The success body is parsed into MibevelTheme with Gson, and errors
     * are passed on unchanged.
     */
    public void getMibevelTheme(final ConfigurationCallback.MibevelThemeReturn callback) {
        final String URL = baseUrl + "/storepreference/theme";

        final Gson gson = new Gson();

        Service.get(URL, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                MibevelTheme theme = gson.fromJson(result, MibevelTheme.class);
                callback.returnSuccess(theme);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Same flow as getMibevelTheme, but the config endpoint is parsed into StorePreference.
     */
    public void getStorePreference(final ConfigurationCallback.StorePreferenceReturn callback) {
        final String URL = baseUrl + "/storepreference/config";

        final Gson gson = new Gson();

        Service.get(URL, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                StorePreference pref = gson.fromJson(result, StorePreference.class);
                callback.returnSuccess(pref);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }
}
