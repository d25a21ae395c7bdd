/*
 * Wraps the backend's shopping-list endpoints as callback-based calls on a single shared instance.
 * Each method appends a fixed path to baseUrl, serializes the given GenericParameters to JSON with
 * Gson and posts it through Service.post. On success it parses the response body into the type its
 * callback expects; errors go to the callback unchanged. Client lists use /shoppinglist/... paths
 * and store lists use /shoppinglist/store/... paths. The instance, and with it baseUrl, is only
 * set up through getInstance.
 */
package br.com.mibevel.shoppinglistpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.model.ShoppingListResult;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShoppingListService {

    private static ShoppingListService instance;

    /**
     * Root of every request URL; each method concatenates a path such as "/shoppinglist/Getall" to
     * it.
     */
    private String baseUrl;

    /**
     * baseUrl is read from MibevelServiceConfig only on the first call, so later URL changes are
     * not picked up. The context is not used.
     */
    public static ShoppingListService getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingListService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    public void getClientShoppingLists(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListResultReturn callback) {
        String url = baseUrl + "/shoppinglist/Getall";

        // The same Gson object serializes the request and, captured by the anonymous callback,
        // later parses the response. Here the result arrives as one ShoppingListResult object
        // rather than a bare list.
        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingListResult shoplistResult = gson.fromJson(result, ShoppingListResult.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    /**
     * Posts the parameters to the Detail path and hands the single parsed ShoppingList to the
     * callback.
     */
    public void getClientShoppingListDetail(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/Detail";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingList shoplistResult = gson.fromJson(result, ShoppingList.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void addProductShoppingList(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListsReturn callback) {
        String url = baseUrl + "/shoppinglist/AddProduct";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                // The add endpoint answers with an array of lists. A TypeToken keeps the
                // ArrayList<ShoppingList> element type, which Gson would otherwise lose to
                // erasure. The result goes to a ShoppingListsReturn callback, unlike the
                // single-list callbacks used by update and remove.
                Type listType = new TypeToken<ArrayList<ShoppingList>>(){}.getType();
                List<ShoppingList> shoplistResult = gson.fromJson(result, listType);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    /**
     * Update and remove each post to their own path and expect the changed list back as a single
     * ShoppingList.
     */
    public void updateProductShoppingList(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/UpdateProduct";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingList shoplistResult = gson.fromJson(result, ShoppingList.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void removeProductShoppingList(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/RemoveProduct";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingList shoplistResult = gson.fromJson(result, ShoppingList.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void deleteShoppingList(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListResultReturn callback) {
        // Deletion answers with a ShoppingListResult, the same shape as the Getall calls, not with
        // the deleted list.
        String url = baseUrl + "/shoppinglist/Delete";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingListResult shoplistResult = gson.fromJson(result, ShoppingListResult.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void createShoppingList(final GenericParameters genericParameters, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/Create";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingList shoplistResult = gson.fromJson(result, ShoppingList.class);
                // The name from the request overwrites whatever name the response carried, so the
                // callback receives the name the caller sent even if the response held another or
                // none.
                shoplistResult.setName(genericParameters.getName());
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void getStoreShoppingLists(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListResultReturn callback) {
        // Store-side counterpart of getClientShoppingLists: it takes the same parameters and uses
        // the same response type and callback; only the path differs.
        String url = baseUrl + "/shoppinglist/store/Getall";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingListResult shoplistResult = gson.fromJson(result, ShoppingListResult.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

    public void getStoreShoppingListDetail(GenericParameters genericParameters, final ShoppingListCallback.ShoppingListReturn callback) {
        // Store-side counterpart of getClientShoppingListDetail, parsing one ShoppingList from the
        // response.
        String url = baseUrl + "/shoppinglist/store/Detail";

        Gson gson = new Gson();

        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String result) {
                ShoppingList shoplistResult = gson.fromJson(result, ShoppingList.class);
                callback.returnSuccess(shoplistResult);
            }
        });

    }

}
