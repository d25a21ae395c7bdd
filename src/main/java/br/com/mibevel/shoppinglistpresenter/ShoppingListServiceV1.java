/*
 * Calls a second set of shoplist endpoints on a shared instance. One call posts a batch of
 * StoreShoplist objects under a store name. The other two send a ClientToken header to the same
 * path, listing a client's shoplists with GET and creating one with POST. Responses are parsed
 * with Gson into StoreShoplist or a list of them and handed to the callback; errors are forwarded
 * unchanged.
 */
package br.com.mibevel.shoppinglistpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StoreShoplist;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
public class ShoppingListServiceV1 {

    private static ShoppingListServiceV1 instance;

    private String baseUrl;

    private Context context;

    public static ShoppingListServiceV1 getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingListServiceV1();
            // baseUrl is read once here, so every later request uses the URL configured at first
            // access.
            instance.baseUrl = MibevelServiceConfig.getUrl();
        } else {
            instance.context = context;
        }
        return instance;
    }

    public void updateMultipleShoplists(String storeName, List<StoreShoplist> shoplists, final ShoppingListCallbackV1.StoreShoplistsReturn callback) {
        // The store name is placed in the path, e.g. storeName "abc" gives baseUrl +
        // "/api/client/abc/shoplist". The whole list is sent as one JSON array and the updated
        // array comes back. No ClientToken header is added here.
        String url = baseUrl + "/api/" + "client/" + storeName + "/" +"shoplist";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(shoplists), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                Type listType = new TypeToken<ArrayList<StoreShoplist>>(){}.getType();
                List<StoreShoplist> shoplistResult = gson.fromJson(result, listType);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void getClientShoppingList(String token, final ShoppingListCallbackV1.StoreShoplistsReturn callback) {
        String url = baseUrl + "/api_v2/" + "client/" + "shoplist";

        Gson gson = new Gson();

        // The token travels in a ClientToken header rather than in the URL or body; Service.get
        // takes the callback first and the header map last.
        HashMap<String, String> header = Service.getHeader();
        header.put("ClientToken", token);

        Service.get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                // TypeToken keeps the StoreShoplist element type so Gson builds real StoreShoplist
                // objects instead of maps.
                Type listType = new TypeToken<ArrayList<StoreShoplist>>(){}.getType();
                List<StoreShoplist> shoplistResult = gson.fromJson(result, listType);
                callback.returnSuccess(shoplistResult);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        }, header);

    }

    public void newShopList(String token, StoreShoplist storeShoplist, final ShoppingListCallbackV1.StoreShoplistReturn callback) {
        String url = baseUrl + "/api_v2/" + "client/" + "shoplist";

        Gson gson = new Gson();

        // The new shoplist is tied to the client by the same ClientToken header as the list call.
        HashMap<String, String> header = Service.getHeader();
        header.put("ClientToken", token);

        Service.post(url, gson.toJson(storeShoplist), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                // The created shoplist comes back as a single object, unlike the list returned by
                // the GET on the same path.
                StoreShoplist shoplistResult = gson.fromJson(result, StoreShoplist.class);
                callback.returnSuccess(shoplistResult);
            }
        }, header);

    }
}
