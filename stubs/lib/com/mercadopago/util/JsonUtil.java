// Stand-in for the MercadoPago legacy SDK JsonUtil (not served): Gson, as the SDK used.
package com.mercadopago.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
