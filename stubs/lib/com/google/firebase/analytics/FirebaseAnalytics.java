// Stand-in for Firebase Analytics (not served): the constants the app uses; logEvent keeps nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        public static final String SEARCH = "search";
        public static final String SHARE = "share";
        public static final String VIEW_ITEM = "view_item";
        public static final String VIEW_SEARCH_RESULTS = "view_search_results";

        private Event() { }
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String CURRENCY = "currency";
        public static final String ITEM_BRAND = "item_brand";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String METHOD = "method";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String SEARCH_TERM = "search_term";
        public static final String VALUE = "value";

        private Param() { }
    }

    private FirebaseAnalytics() { }

    /**
     * The context is ignored and one fixed instance is returned, whereas the real
     * FirebaseAnalytics uses the context to create its shared instance on the first call.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }
}
