/*
 * Wraps the favorites endpoints of a remote API in four asynchronous calls on one lazily created
 * singleton. Each method appends a path and query string to baseUrl and hands the route to the
 * static Service helper with an anonymous ServiceCallback. On success it parses the JSON body with
 * Gson into the type its callback expects and forwards it; errors pass through unchanged. baseUrl
 * is assigned only inside getInstance, so an instance made any other way builds routes starting
 * with "null".
 */
package br.com.mibevel.favoritepresenter;

import android.content.Context;

import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FavoriteService {

    /**
     * Shared instance, created on the first getInstance call and reused for every later call.
     */
    private static FavoriteService instance;
    /**
     * Captured once from MibevelServiceConfig; later config changes never reach this instance.
     */
    private String baseUrl;


    /**
     * The context is never read. The first call fixes baseUrl from MibevelServiceConfig, and later
     * calls return the same instance with that URL.
     */
    public static FavoriteService getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }

        return instance;
    }

    public void getFavoritesId(final FavoriteCallback.FavoritesReturn callback) {
        String route = baseUrl + "/favorites";

        final Gson gson = new Gson();
        Service.get(route, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Favorite objects instead of untyped maps.
                Type listType = new TypeToken<ArrayList<Favorite>>() {
                }.getType();
                List<Favorite> listFavorite = gson.fromJson(json, listType);
                callback.returnSuccess(listFavorite);
            }

            @Override
            public void returnError(@NotNull MibevelError err) {
                callback.returnError(err);
            }
        });

    }

    public void getFavorites(int size, int offset, final FavoriteCallback.SearchReturn callback) {
        // Size and Offset page the result: size 20 and offset 40 give "?Size=20&Offset=40". The
        // reply is parsed as a single SearchResult, not as a list.
        String route = baseUrl + "/favorites/products/?Size=" + size + "&Offset=" + offset;

        final Gson gson = new Gson();
        Service.get(route, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                SearchResult searchResult = gson.fromJson(json, SearchResult.class);
                callback.returnSuccess(searchResult);
            }

            @Override
            public void returnError(@NotNull MibevelError err) {
                callback.returnError(err);
            }
        });

    }

    public void addFavorite(Favorite favorite, final FavoriteCallback.FavoriteReturn callback) {
        String route = baseUrl + "/favorites/add";

        final Gson gson = new Gson();
        // The favorite is serialized before the request is sent, and the same Gson instance later
        // parses the reply.
        String json = gson.toJson(favorite);
        Service.post(route, json, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                ReturnMessage returnMessage = gson.fromJson(json, ReturnMessage.class);
                callback.returnSuccess(returnMessage);
            }

            @Override
            public void returnError(@NotNull MibevelError err) {
                callback.returnError(err);
            }
        });
    }

    public void removeFavorite(String realProductId, final FavoriteCallback.FavoriteReturn callback) {
        // realProductId is concatenated as-is, with no URL encoding; a null id becomes the text
        // "null" in the query.
        String route = baseUrl + "/favorites/remove/?RealProductId=" + realProductId;

        final Gson gson = new Gson();

        Service.delete(route, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                // Add and remove both reply with a ReturnMessage, which is why they share the
                // FavoriteReturn callback type.
                ReturnMessage returnMessage = gson.fromJson(json, ReturnMessage.class);
                callback.returnSuccess(returnMessage);
            }

            @Override
            public void returnError(@NotNull MibevelError err) {
                callback.returnError(err);
            }
        });
    }

}
