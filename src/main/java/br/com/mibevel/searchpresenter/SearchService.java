/*
 * Sends search and product requests to the backend and hands the replies to caller callbacks. A
 * single lazily created instance holds the base URL. Each method appends its own path, serializes
 * the request model to JSON with Gson, and sends it through Service.post or Service.get with a
 * ServiceCallback. Methods taking a SearchCallback parse the response body into a typed model
 * before calling back, while methods taking a ServiceObserver pass on the raw response string and
 * leave parsing to the observer. Errors are forwarded unchanged as the MibevelError received.
 */
package br.com.mibevel.searchpresenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.mibevel.provider.model.DTOProductQuantity;
import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ProductQuantity;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatingResume;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.provider.model.RelatedProductRequest;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchService {

    private static SearchService instance;
    private String baseUrl;

    /**
     * The Context is not used; this overload returns the same shared instance as the no-argument
     * one.
     */
    public static SearchService getInstance(Context context) {
        return getInstance();
    }

    /**
     * Creates the instance on the first call only; every later call returns that same object.
     */
    public static SearchService getInstance() {
        if (instance == null) {
            instance = new SearchService();
            // baseUrl is read only once, when the instance is created. A later value from
            // MibevelServiceConfig.getUrl() never reaches this instance.
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    /**
     * Parses the reply into a SearchResult before calling back. A body that is not valid JSON for
     * SearchResult makes gson.fromJson throw inside the success callback instead of reaching
     * returnError.
     */
    public void search(SearchCriteria filter, final SearchCallback.SearchReturn callback) {
        String burl = baseUrl + "/search/criteria";
        // Declared final because the anonymous ServiceCallback below reuses this Gson to parse the
        // reply.
        final Gson gson = new Gson();
        String json = gson.toJson(filter);

        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibeVelError) {
                callback.returnError(mibeVelError);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                SearchResult retorno = gson.fromJson(responseString, SearchResult.class);
                callback.returnSuccess(retorno);
            }
        });
    }

    /**
     * Posts to the same endpoint as the overload above but skips parsing, so the observer receives
     * the raw body string. A null callback is allowed, and then both outcomes are silently
     * dropped.
     */
    public void search(@NonNull SearchCriteria searchCriteria, final @Nullable ServiceObserver<SearchResult> callback) {
        String burl = baseUrl + "/search/criteria";
        Gson gson = new Gson();
        String json = gson.toJson(searchCriteria);
        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String responseString) {
                if (callback != null) {
                    callback.returnSuccess(responseString);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError mibeVelError) {
                if (callback != null) {
                    callback.onError(mibeVelError);
                }
            }
        });

    }

    /**
     * Follows the same flow as the SearchCallback search, posting a RelatedProductRequest to
     * /search/related and parsing the reply as a SearchResult.
     */
    public void relatedProductsearch(RelatedProductRequest filter, final SearchCallback.SearchReturn callback) {
        String burl = baseUrl + "/search/related";
        final Gson gson = new Gson();
        String json = gson.toJson(filter);

        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.returnError(errorJson);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                SearchResult retorno = gson.fromJson(responseString, SearchResult.class);
                callback.returnSuccess(retorno);
            }
        });
    }

    public void getFacetFilter(SearchCriteria filter, final SearchCallback.FacetFilterReturn callback) {
        String burl = baseUrl + "/search/getfacets";

        final Gson gson = new Gson();
        String json = gson.toJson(filter);

        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibeVelError) {
                callback.returnError(mibeVelError);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                // A TypeToken subclass keeps the ArrayList<Facet> element type that erasure would
                // otherwise lose, so Gson builds Facet objects rather than generic maps. The body
                // must be a JSON array.
                Type type = new TypeToken<ArrayList<Facet>>() {
                }.getType();
                List<Facet> retorno = gson.fromJson(responseString, type);
                callback.returnSuccess(retorno);
            }
        });

    }

    public void getProductRating(ProductRatings filter, final SearchCallback.RatingReturn callback) {
        String burl = baseUrl + "/search/product/rating";
        final Gson gson = new Gson();
        String json = gson.toJson(filter);

        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.returnError(errorJson);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                // Uses the same TypeToken approach as getFacetFilter, here for a JSON array of
                // ProductRating.
                Type type = new TypeToken<ArrayList<ProductRating>>() {
                }.getType();
                List<ProductRating> retorno = gson.fromJson(responseString, type);
                callback.returnSuccess(retorno);
            }
        });

    }

    /**
     * Posts the same ProductRatings request as getProductRating but to the overall endpoint, and
     * parses a single ProductRatingResume object instead of a list.
     */
    public void getProductRatingResume(ProductRatings filter, final SearchCallback.RatingResumeReturn callback) {
        String burl = baseUrl + "/search/product/rating/overall";
        final Gson gson = new Gson();
        String json = gson.toJson(filter);

        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.returnError(errorJson);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                ProductRatingResume retorno = gson.fromJson(responseString, ProductRatingResume.class);
                callback.returnSuccess(retorno);
            }
        });

    }

    public void notifyMe(NotifyMe me, final SearchCallback.NotifyMeReturn callback) {
        String burl = baseUrl + "/search/product/callme";
        Gson gson = new Gson();
        String json = gson.toJson(me);

        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.returnError(errorJson);
            }

            // The response body is ignored; reaching this callback is itself the only result
            // passed on.
            @Override
            public void returnSuccess(@NotNull String responseString) {
                callback.returnSuccess();
            }
        });
    }

    public void getProduct(String productId, final SearchCallback.ProductReturn callback) {
        // The id is appended as a path segment with no encoding, so "42" gives baseUrl +
        // "/api/product/42". This is a GET, so nothing is serialized.
        String burl = baseUrl + "/api/product/" + productId;
        final Gson gson = new Gson();

        Service.get(burl, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.returnError(errorJson);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                Product retorno = gson.fromJson(responseString, Product.class);
                callback.returnSuccess(retorno);
            }
        });
    }

    /**
     * Unlike the ServiceObserver search, this method calls the callback without a null check, so
     * it must not be null. The observer gets the raw body string.
     */
    public void getProductQuantity(DTOProductQuantity productQuantity, final ServiceObserver<ProductQuantity> callback) {
        String burl = baseUrl + "/getProductQuantity";

        Gson gson = new Gson();
        String json = gson.toJson(productQuantity);
        Service.post(burl, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.onError(errorJson);
            }

            @Override
            public void returnSuccess(@NotNull String responseString) {
                callback.returnSuccess(responseString);
            }
        });

    }

    /**
     * A GET with no request body. The raw reply goes unparsed to the observer, and the
     * List<String> type parameter is never applied here.
     */
    public void getPopularSearch(final ServiceObserver<List<String>> callback) {
        String burl = baseUrl + "/search/popular";

        Service.get(burl, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String responseString) {
                callback.returnSuccess(responseString);
            }

            @Override
            public void returnError(@NotNull MibevelError errorJson) {
                callback.onError(errorJson);
            }
        });
    }


}
