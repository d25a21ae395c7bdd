/*
 * Fetches the store's category tree from the configured server. A lazily created singleton holds
 * the base URL, getCategories appends the category-tree path and issues a GET through Service, and
 * the JSON reply is parsed into a CategoryTree before it is handed to the caller's callback, or
 * the error is passed on unchanged.
 */
package br.com.mibevel.categorypresenter;

import android.content.Context;

import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class CategoryService {
    private static CategoryService instance;
    private String baseUrl;


    /**
     * The context argument is not used: the base URL is read from MibevelServiceConfig once, when
     * the first instance is built.
     */
    public static CategoryService getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    public void getCategories(final br.com.mibevel.categorypresenter.CategoryCallback.CategoryTreeReturn callback) {
        String url = baseUrl + "/storepreference/categorytree";

        Gson gson = new Gson();

        Service.get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String response) {
                // There is no null check here, so an empty response body reaches returnSuccess as
                // a null tree.
                CategoryTree categoryTree = gson.fromJson(response, CategoryTree.class);
                callback.returnSuccess(categoryTree);
            }
        });
    }
}
