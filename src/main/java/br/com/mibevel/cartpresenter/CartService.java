/*
 * Wraps the cart HTTP endpoints for the app behind one shared CartService obtained through
 * getInstance, whose first call fixes the base URL that every request path is appended to. Almost
 * every method follows the same path: build the endpoint URL, serialize the argument to JSON with
 * a Gson instance, send it through Service.post or Service.get, and then, inside the
 * ServiceCallback, either forward the MibevelError or decode the response body with that same Gson
 * instance and pass the model to the matching CartCallback interface. Nothing is returned
 * directly; each outcome reaches the caller only through its callback. Cart-returning calls use
 * getGsonToCartService, with its PaymentMethod adapter, while the order, freight-simulation,
 * webview, coupon and store calls use a plain Gson.
 */
package br.com.mibevel.cartpresenter;

import android.content.Context;

import br.com.mibevel.provider.enumeration.DigitalsPaymentType;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.CouponsOrderList;
import br.com.mibevel.provider.model.DigitalPaymentStatus;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightSimulation;
import br.com.mibevel.provider.model.GiftRequest;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PaymentMethod;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.provider.model.State;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.provider.model.Webview;
import br.com.mibevel.provider.type_adapter.PaymentMethodTypeAdapter;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Single shared client for the cart endpoints: each method serializes its argument to JSON, calls
 * Service, and hands either the MibevelError or the decoded model to the given callback.
 */
public class CartService {
    /**
     * Lazily created by getInstance and then shared by every caller for the life of the process;
     * nothing here clears or replaces it.
     */
    private static CartService instance;

    /**
     * Prefix for every endpoint path below, assigned only inside getInstance; an instance made
     * with the default constructor keeps it null, and string concatenation would then produce URLs
     * starting with the text null.
     */
    private String baseUrl;

    /**
     * Builds a new Gson on every call rather than caching one, registering
     * PaymentMethodTypeAdapter so PaymentMethod values are written and read through that adapter
     * instead of by reflection; pretty printing makes every request body indented multi-line JSON
     * rather than a single line.
     */
    public static Gson getGsonToCartService() {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(PaymentMethod.class, new PaymentMethodTypeAdapter());
        builder.setPrettyPrinting();
        return builder.create();
    }

    /**
     * Returns the single shared instance, creating it on the first call; later calls return the
     * existing object unchanged.
     */
    public static CartService getInstance(final Context context) {
        if (CartService.instance == null) {
            CartService.instance = new CartService();
            // The base URL is read from MibevelServiceConfig only when the instance is first
            // created, so later changes to that config do not reach this service.
            CartService.instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return CartService.instance;
    }

    /**
     * The whole list is serialized as one JSON array and posted in a single request; an empty list
     * is still sent as an empty array.
     */
    public void addProduct(final List<CartItem> _cartItem, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/product/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_cartItem);
        // The outcome arrives only through exactly one of the two overridden methods, so callers
        // must wait for the callback rather than expecting a result when this method returns.
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                // The error is forwarded unchanged, with no retry or wrapping, to the caller's
                // CartReturn.
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                // The same Gson that encoded the request decodes the response, so the
                // PaymentMethod adapter applies in both directions; a malformed body makes
                // fromJson throw, which is not caught here, and an empty body makes Gson return
                // null, which is passed on as the cart.
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Same flow as addProduct, but the GiftRequest list is posted to the gifts endpoint; the
     * response is still decoded as a full Cart.
     */
    public void addGifts(final List<GiftRequest> _gift, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/gifts/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_gift);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    public void addGift() {
    }

    /**
     * Unlike the list-based calls, a single ClientAddress is sent, so the body is a JSON object
     * rather than an array.
     */
    public void addAddress(final ClientAddress _address, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/address/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_address);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Posts the AddClient object to the client endpoint and returns the server's Cart through the
     * same CartReturn path as the other add calls.
     */
    public void addClient(final AddClient _addClient, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/client/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_addClient);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Sends the Coupon as a JSON object; a rejected coupon reaches the caller only as the
     * MibevelError supplied by Service.
     */
    public void addCoupon(final Coupon _coupon, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/coupon/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_coupon);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Posts one Offering; removeOffering sends the same type to the matching remove path.
     */
    public void addOffering(final Offering _offering, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/offering/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_offering);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Marked deprecated, so call sites get compiler warnings; addMultiFreight sends a
     * MultiFreightRequest to a separate path and decodes the same Cart type.
     */
    @Deprecated
    public void addFreight(final Freight _freight, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/freight/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_freight);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Freight choice sent as one MultiFreightRequest object; the path string must stay exactly as
     * written for the request to reach the server's route.
     */
    public void addMultiFreight(final MultiFreightRequest freightRequest, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/multfreight/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(freightRequest);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Uses POST with the caller's Cart serialized as the body rather than a GET, so whatever
     * fields the Cart carries are sent to the server with the read request.
     */
    public void getCart(final Cart _cart, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/get";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_cart);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Removal is driven by the CartItem list sent in the body, serialized the same way as in
     * addProduct.
     */
    public void deleteProducts(final List<CartItem> _cartItem, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/product/remove";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_cartItem);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Posts the list of changed CartItem objects; the caller receives the server's resulting Cart,
     * not its own list back.
     */
    public void updateProduct(final List<CartItem> _cartItem, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/product/update";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_cartItem);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Mirror of addOffering, differing only in the endpoint path.
     */
    public void removeOffering(final Offering _offering, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/offering/remove";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_offering);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Takes a whole Cart as the request body rather than a client object.
     */
    public void removeClient(final Cart _cart, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/client/remove";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_cart);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Request goes through the adapter-enabled Gson, so any PaymentMethod values inside
     * PaymentRequest are written by PaymentMethodTypeAdapter.
     */
    public void setPayment(final PaymentRequest paymentRequest, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/payment/set";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(paymentRequest);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Uses a plain Gson with neither the PaymentMethod adapter nor pretty printing, so the request
     * is compact JSON and any PaymentMethod fields in PlaceOrder or Order are handled by
     * reflection; the result reaches the caller as an Order through OrderReturn instead of a Cart.
     */
    public void placeOrder(final PlaceOrder _pacePlaceOrder, final CartCallback.OrderReturn callback) {
        final String url = this.baseUrl + "/cart/placeorder";
        final Gson gson = new Gson();
        final String json = gson.toJson(_pacePlaceOrder);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Order order = gson.fromJson(json, Order.class);
                callback.returnSuccess(order);
            }
        });
    }

    /**
     * Posts the complete Order and, like placeOrder, decodes the reply with a plain Gson into an
     * Order.
     */
    public void generateBankSlip(final Order order, final CartCallback.OrderReturn callback) {
        final String url = this.baseUrl + "/cart/generatebankslip";
        final Gson gson = new Gson();
        final String json = gson.toJson(order);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                // This local order shadows the parameter of the same name, so the callback
                // receives the object decoded from the server, not the one that was sent.
                Order order = gson.fromJson(json, Order.class);
                callback.returnSuccess(order);
            }
        });
    }

    /**
     * Replies through FreightsReturn with a list of Freight options rather than a Cart.
     */
    public void simulateFreight(final FreightSimulation freightSimulation, final CartCallback.FreightsReturn callback) {
        final String url = this.baseUrl + "/cart/freight/simulation";
        final Gson gson = new Gson();
        final String json = gson.toJson(freightSimulation);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                // An anonymous TypeToken subclass keeps the generic element type at runtime;
                // passing only a class would lose Freight to erasure, and the list elements would
                // not be decoded as Freight objects.
                Type type = new TypeToken<ArrayList<Freight>>() {
                }.getType();
                List<Freight> cartList = gson.fromJson(json, type);
                callback.returnSuccess(cartList);
            }
        });
    }

    /**
     * Plain GET with no request body; the returned JSON is decoded into a single Webview.
     */
    public void getWebview(final CartCallback.WebviewReturn callback) {
        final String url = this.baseUrl + "/cart/webview";
        final Gson gson = new Gson();
        Service.get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
               callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Webview webview = gson.fromJson(json, Webview.class);
                callback.returnSuccess(webview);
            }

        });
    }

    public void getCoupons(final String query, final CartCallback.CouponsOrderListReturn callback) {
        // A null or empty query leaves the URL without a question mark; for example query page=2
        // gives baseUrl plus /api/coupons?page=2. The query is appended as given, so the caller
        // must pass it already encoded, and the path starts with /api rather than /cart.
        final String url = this.baseUrl + "/api/coupons"
                + (query != null && !query.isEmpty() ? "?" + query : "");
        final Gson gson = new Gson();
        Service.get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                CouponsOrderList couponsOrderList = gson.fromJson(json, CouponsOrderList.class);
                callback.returnSuccess(couponsOrderList);
            }
        });
    }

    /**
     * The State is posted as the body and the reply is decoded as a JSON array of StoreLocation.
     */
    public void getStores(final State state, final CartCallback.StoreLocationsReturn callback) {
        final String url = this.baseUrl + "/cart/getstores";
        final Gson gson = new Gson();
        final String json = gson.toJson(state);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                // Same TypeToken technique as simulateFreight, needed for the generic ArrayList of
                // StoreLocation.
                Type type = new TypeToken<ArrayList<StoreLocation>>() {
                }.getType();
                List<StoreLocation> cartList = gson.fromJson(json, type);
                callback.returnSuccess(cartList);
            }

        });
    }

    /**
     * Posts to the same /cart/get path as getCart, using the Service.post overload that takes no
     * JSON body, and decodes the answer as a Cart.
     */
    public void loginTeleSales(final String userName, final String userCpf, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/get";
        final Gson gson = CartService.getGsonToCartService();
        Service.post(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Same request shape as loginTeleSales: the /cart/get path, the body-less Service.post
     * overload, and a Cart decoded on success.
     */
    public void setUtmTeleSales(final String utmSource, final String utmMedium, final String utmCampaign, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/get";
        final Gson gson = CartService.getGsonToCartService();
        Service.post(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Employee is posted with the adapter-enabled Gson, and the resulting Cart is returned through
     * CartReturn.
     */
    public void addEmployee(final Employee _employee, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/employee/add";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_employee);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Same Employee type and flow as addEmployee, sent to the remove path.
     */
    public void removeEmployee(final Employee _employee, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/employee/remove";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_employee);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Sends the same body to the same /cart/get path as getCart, so both produce an identical
     * request and an identical Cart decoding.
     */
    public void getClient(final Cart _cart, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/get";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_cart);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Only the nested Cart.CustomData object is serialized, not the enclosing Cart, yet the reply
     * is decoded as a full Cart.
     */
    public void setCustomData(final Cart.CustomData _customData, final CartCallback.CartReturn callback) {
        final String url = this.baseUrl + "/cart/CustomData";
        final Gson gson = CartService.getGsonToCartService();
        final String json = gson.toJson(_customData);
        Service.post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }

            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = gson.fromJson(json, Cart.class);
                callback.returnSuccess(cart);
            }
        });
    }

    /**
     * Chooses between two status URLs from paymentType, issues a GET, and delivers the decoded
     * DigitalPaymentStatus through CartDigitalPaymentStatusReturn.
     */
    public void returnDigitalPaymentStatus(final String paymentId, final String orderId, final CartCallback.CartDigitalPaymentStatusReturn callback,
                                           String cartId, Integer paymentType, String txid) {
        String url;
        // Payment type 21 is checked through the pix status endpoint, any other through the AME one
        if (paymentType == DigitalsPaymentType.PIX) {
            // Example: paymentId p1 and orderId o1 give baseUrl plus
            // /cart/payment/pixstatus/p1/o1; the values are concatenated without encoding, so a
            // null id becomes the text null in the path.
            url = this.baseUrl + "/cart/payment/pixstatus/" + paymentId + "/" + orderId;
            if (cartId != null) {
                // cartId is optional: when present it becomes a third path segment, for example
                // /pixstatus/p1/o1/c1, and when null the URL stops after the order id.
                url += "/" + cartId;
            }
        } else {
            // In this branch only txid is used; paymentId, orderId and cartId do not appear in the
            // URL.
            url = this.baseUrl + "/cart/payment/ameDigitalStatus/" + txid;
        }

        Service.get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                // Unlike the other callbacks, the Gson is created here, only on success, and
                // includes the PaymentMethod adapter.
                final Gson gson = CartService.getGsonToCartService();
                DigitalPaymentStatus digitalPaymentStatus = gson.fromJson(json, DigitalPaymentStatus.class);
                callback.returnSuccess(digitalPaymentStatus);
            }

            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                callback.returnError(mibevelError);
            }
        });
    }

    public interface CartApi {
    }
}
