/*
 * Fetches store locations by posting an empty JSON object to the cart getstores endpoint through
 * Service. The reply is decoded into StoreLocation objects for the callback, and errors are passed
 * on unchanged.
 */
package br.com.mibevel.storepresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StoreService {

    /**
     * Lists every store: the store-list endpoint (also used for pick-up points) without a cart filter.
     */
    public static void getStores(Context context, final StoreCallback.StoresReturn callback) {
        String url = MibevelServiceConfig.getUrl() + "/cart/getstores";
        final Gson gson = new Gson();

        Service.post(url, "{}", new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String response) {
                // The TypeToken keeps the element type so Gson builds StoreLocation objects rather
                // than maps; a body of JSON null reaches the callback as null.
                Type type = new TypeToken<ArrayList<StoreLocation>>() {
                }.getType();
                List<StoreLocation> stores = gson.fromJson(response, type);
                callback.returnSuccess(stores);
            }
        });
    }
}
