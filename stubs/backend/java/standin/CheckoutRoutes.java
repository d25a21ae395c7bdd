package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in backend's checkout endpoints: the freight choices (POST /cart/multfreight/add) and
 * the pickup stores of a cart (POST /cart/getstores with a CartId).
 * <p>
 * Every cart reply passes through {@link #shipping}, which adds to the cart's own freights (those
 * of its address, CartRoutes) the signed-in client's addresses and the cart's own, the scheduled
 * delivery with its windows, a pickup freight per pickup store, the products each freight cannot
 * take and the windows chosen. Scheduled windows, restrictions and pickup stores come from
 * data/checkout.json, store names and places from data/stores.json. The freight chosen is the
 * item's freightId.
 */
final class CheckoutRoutes {

    /** The window chosen by cart id, then SKU id. */
    private static final Map<String, Map<String, Integer>> windows = new HashMap<>();
    private static StoreBackend backend;

    private CheckoutRoutes() {
    }

    static void register(StoreBackend b) {
        synchronized (windows) {
            backend = b;
            windows.clear();
        }
        CartRoutes.checkout = CheckoutRoutes::shipping;
        b.route("POST", "/cart/multfreight/add", CheckoutRoutes::setFreights);

        // without a cart, the store list is the store map's
        StoreBackend.Handler stores = b.handler("POST", "/cart/getstores");
        b.route("POST", "/cart/getstores", r -> {
            JsonElement body = r.json();
            String cartId = body != null && body.isJsonObject() ? SearchRoutes.text(body.getAsJsonObject(), "CartId") : null;
            CartRoutes.Cart cart = CartRoutes.existing(cartId);
            if (cart == null) return stores.handle(r);
            return StoreBackend.json(200, pickupStores(CartRoutes.toJson(cart)));
        });
    }

    // ---------------------------------------------------------------------------------------
    // Choices

    /** Body MultiFreightRequest {CartId, Freights: [{SkuId, FreightId, DeliveryWindow, PickupPointId}]}. */
    private static StoreBackend.Reply setFreights(StoreBackend.Request r) {
        JsonElement body = r.json();
        CartRoutes.Cart cart = body != null && body.isJsonObject() ? CartRoutes.existing(SearchRoutes.text(body.getAsJsonObject(), "CartId")) : null;
        if (cart == null) return StoreBackend.error(400, "CartNotFound", "Carrinho não encontrado");
        JsonArray freights = body.getAsJsonObject().has("Freights") ? body.getAsJsonObject().getAsJsonArray("Freights") : new JsonArray();
        if (freights.isEmpty()) return StoreBackend.error(400, "BadRequest", "Escolha um frete");

        JsonObject json = CartRoutes.toJson(cart);
        Map<String, String> chosen = new LinkedHashMap<>();
        Map<String, Integer> chosenWindows = new LinkedHashMap<>();
        // every line is checked before any is kept, so a bad line changes nothing
        for (JsonElement e : freights) {
            JsonObject line = e.getAsJsonObject();
            String skuId = SearchRoutes.text(line, "SkuId");
            String freightId = SearchRoutes.text(line, "FreightId");
            JsonObject item = item(json, skuId);
            if (item == null) return StoreBackend.error(400, "NotInCart", "O produto " + skuId + " não está no carrinho");
            JsonObject freight = freight(json, freightId);
            if (freight == null) return StoreBackend.error(400, "FreightUnavailable", "Este frete não está disponível");
            // a product the freight does not take keeps its own choice
            if (!contains(item.getAsJsonArray("FreightIds"), freightId)) continue;
            int windowId = 0;
            if (line.has("DeliveryWindow") && line.get("DeliveryWindow").isJsonObject()) {
                windowId = SearchRoutes.integer(line.getAsJsonObject("DeliveryWindow"), "Id", 0);
                if (window(freight.getAsJsonArray("AvailableDeliveryWindows"), windowId) == null) {
                    return StoreBackend.error(400, "WindowUnavailable", "Este horário não está mais disponível");
                }
            }
            chosen.put(skuId, freightId);
            chosenWindows.put(skuId, windowId);
        }
        if (chosen.isEmpty()) return StoreBackend.error(400, "FreightUnavailable", "Este frete não atende estes produtos");
        synchronized (windows) {
            windows.computeIfAbsent(cart.id, k -> new HashMap<>()).putAll(chosenWindows);
        }
        for (CartRoutes.Item item : cart.items) {
            if (chosen.containsKey(item.skuId)) item.freightId = chosen.get(item.skuId);
        }
        return CartRoutes.reply(cart);
    }

    /** Each freight chosen is paid once, with the price of its window. */
    private static double shippingPrice(JsonObject json) {
        Map<String, Double> paid = new HashMap<>();
        for (JsonElement e : json.getAsJsonArray("Items")) {
            JsonObject item = e.getAsJsonObject();
            String freightId = SearchRoutes.text(item, "SelectedFreightId");
            JsonObject freight = freightId == null ? null : freight(json, freightId);
            if (freight == null) continue;
            JsonObject window = window(freight.getAsJsonArray("AvailableDeliveryWindows"), SearchRoutes.integer(item, "SelectedDeliveryWindowId", 0));
            paid.put(freightId, freight.get("Price").getAsDouble() + (window == null ? 0 : window.get("Price").getAsDouble()));
        }
        return paid.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    // ---------------------------------------------------------------------------------------
    // The shipping part of a cart reply

    /** Completes JSON, the reply of CART, with what the checkout shows (see the class comment). */
    static void shipping(CartRoutes.Cart cart, JsonObject json) {
        JsonObject shipping = json.getAsJsonObject("Shipping");
        JsonObject rules = backend.doc("checkout");
        if (shipping.getAsJsonArray("AvailableAddresses").isEmpty() && json.get("Logged").getAsBoolean()) {
            JsonObject client = client(SearchRoutes.text(cart.client, "Email"));
            if (client != null && client.has("Addresses")) shipping.add("AvailableAddresses", client.getAsJsonArray("Addresses").deepCopy());
        }
        JsonArray items = json.getAsJsonArray("Items");
        JsonObject address = shipping.has("SelectedAddress") && shipping.get("SelectedAddress").isJsonObject() ? shipping.getAsJsonObject("SelectedAddress") : null;
        // the cart's address is listed too: in place of the client's address it was chosen from, else after them
        if (address != null) {
            JsonArray listed = shipping.getAsJsonArray("AvailableAddresses");
            String id = SearchRoutes.text(address, "AddressId");
            int at = -1;
            for (int i = 0; i < listed.size(); i++) if (id != null && id.equals(SearchRoutes.text(listed.get(i).getAsJsonObject(), "AddressId"))) at = i;
            if (at < 0) listed.add(address.deepCopy());
            else listed.set(at, address.deepCopy());
        }

        // the cart's deliveries, but for the products they cannot take; a plain withdraw option
        // gives way to the pickup stores below
        JsonArray all = new JsonArray();
        Map<String, JsonArray> ids = new HashMap<>();
        for (JsonElement e : items) ids.put(SearchRoutes.text(e.getAsJsonObject(), "SkuId"), new JsonArray());
        String region = address == null ? null : region(SearchRoutes.text(address, "PostalCode"));
        for (JsonElement e : shipping.getAsJsonArray("AllFreights")) {
            JsonObject freight = e.getAsJsonObject();
            if (freight.get("Type").getAsInt() == 2) continue;
            add(all, ids, items, freight, item -> deliverable(rules, item, region, SearchRoutes.text(freight, "Id")));
        }
        JsonObject scheduled = rules.getAsJsonObject("Scheduled");
        if (region != null && contains(scheduled.getAsJsonArray("Regions"), region)) {
            JsonObject freight = freight(SearchRoutes.text(scheduled, "Id"), SearchRoutes.text(scheduled, "Description"), 0,
                    scheduled.get("Price").getAsDouble(), 0, null);
            freight.add("AvailableDeliveryWindows", windows(scheduled));
            add(all, ids, items, freight, item -> deliverable(rules, item, region, SearchRoutes.text(freight, "Id")));
        }

        // pickup points: every pickup store, for the products it can hand over
        JsonObject withdraw = rules.getAsJsonObject("Withdraw");
        JsonArray points = new JsonArray();
        for (JsonElement e : rules.getAsJsonArray("PickupStores")) {
            JsonObject pickup = e.getAsJsonObject();
            JsonObject store = store(pickup.get("StoreId").getAsInt());
            if (store == null) continue;
            String pointId = pickup.get("StoreId").getAsString();
            JsonObject freight = freight("retira-" + pointId, SearchRoutes.text(withdraw, "Description") + " " + SearchRoutes.text(store, "Name"), 2,
                    withdraw.get("Price").getAsDouble(), withdraw.get("Days").getAsInt(), pointId);
            if (pickup.has("Scheduled") && pickup.get("Scheduled").getAsBoolean()) freight.add("AvailableDeliveryWindows", windows(scheduled));
            if (add(all, ids, items, freight, item -> pickable(rules, item, pointId))) {
                JsonObject point = new JsonObject();
                point.addProperty("Id", pointId);
                point.addProperty("Name", SearchRoutes.text(store, "Name"));
                point.addProperty("Description", SearchRoutes.text(pickup, "Description"));
                point.add("Address", pickup.get("AddressInfo").deepCopy());
                point.add("BusinessHours", pickup.get("BusinessHours").deepCopy());
                points.add(point);
            }
        }
        shipping.add("AllFreights", all);
        shipping.add("AvailableFreights", all.deepCopy());
        shipping.add("PickupPoints", points);

        Map<String, Integer> chosen;
        synchronized (windows) {
            chosen = new HashMap<>(windows.getOrDefault(cart.id, Map.of()));
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String skuId = SearchRoutes.text(item, "SkuId");
            item.add("FreightIds", ids.get(skuId));
            // a choice the cart no longer offers (another address) does not show
            if (!contains(ids.get(skuId), SearchRoutes.text(item, "SelectedFreightId"))) item.remove("SelectedFreightId");
            else if (chosen.containsKey(skuId)) item.addProperty("SelectedDeliveryWindowId", chosen.get(skuId));
        }

        // the shipping charged follows the choices as they stand now
        double price = shippingPrice(json);
        json.addProperty("TotalShipping", Math.round(price * 100) / 100.0);
        json.addProperty("Total", Math.round((json.get("Total").getAsDouble() - cart.shipping + price) * 100) / 100.0);
        cart.shipping = price;
    }

    private interface Rule {
        boolean allows(JsonObject item);
    }

    /** Offers FREIGHT to the items RULE allows; true when any took it. */
    private static boolean add(JsonArray all, Map<String, JsonArray> ids, JsonArray items, JsonObject freight, Rule rule) {
        boolean taken = false;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (!rule.allows(item)) continue;
            ids.get(SearchRoutes.text(item, "SkuId")).add(SearchRoutes.text(freight, "Id"));
            taken = true;
        }
        if (taken) all.add(freight);
        return taken;
    }

    private static boolean deliverable(JsonObject rules, JsonObject item, String region, String freightId) {
        JsonObject restriction = restriction(rules, SearchRoutes.text(item, "Id"));
        return restriction == null || contains(restriction.getAsJsonArray("Regions"), region)
                && !contains(restriction.getAsJsonArray("Freights"), freightId);
    }

    private static boolean pickable(JsonObject rules, JsonObject item, String pointId) {
        JsonObject restriction = restriction(rules, SearchRoutes.text(item, "Id"));
        return restriction == null || contains(restriction.getAsJsonArray("Stores"), pointId);
    }

    private static JsonObject restriction(JsonObject rules, String productId) {
        for (JsonElement e : rules.getAsJsonArray("Restrictions")) {
            if (e.getAsJsonObject().get("ProductId").getAsString().equals(productId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject freight(String id, String description, int type, double price, int days, String pickupPointId) {
        JsonObject freight = new JsonObject();
        freight.addProperty("Id", id);
        freight.addProperty("Description", description);
        freight.addProperty("Type", type);
        freight.addProperty("Price", Math.round(price * 100) / 100.0);
        freight.addProperty("FinalShippingEstimateInMinutes", days * 24 * 60);
        if (pickupPointId != null) freight.addProperty("PickupPointId", pickupPointId);
        return freight;
    }

    /** The windows of the scheduled days from today, numbered from 1. */
    private static JsonArray windows(JsonObject scheduled) {
        JsonArray windows = new JsonArray();
        int id = 1;
        for (JsonElement day : scheduled.getAsJsonArray("Days")) {
            LocalDate date = LocalDate.now().plusDays(day.getAsInt());
            for (JsonElement e : scheduled.getAsJsonArray("Hours")) {
                JsonObject hours = e.getAsJsonObject();
                JsonObject window = new JsonObject();
                window.addProperty("Id", id++);
                window.addProperty("StartDate", date.atTime(LocalTime.parse(SearchRoutes.text(hours, "From"))) + ":00");
                window.addProperty("EndDate", date.atTime(LocalTime.parse(SearchRoutes.text(hours, "To"))) + ":00");
                window.addProperty("Price", hours.get("Price").getAsDouble());
                windows.add(window);
            }
        }
        return windows;
    }

    // ---------------------------------------------------------------------------------------
    // Pickup stores of a cart

    /** The stores (StoreLocation) with a pickup freight for the cart, each with that freight. */
    private static JsonArray pickupStores(JsonObject cart) {
        JsonArray stores = new JsonArray();
        for (JsonElement e : backend.doc("checkout").getAsJsonArray("PickupStores")) {
            JsonObject pickup = e.getAsJsonObject();
            JsonObject freight = freight(cart, "retira-" + pickup.get("StoreId").getAsString());
            JsonObject store = store(pickup.get("StoreId").getAsInt());
            if (freight == null || store == null) continue;
            JsonObject location = store.deepCopy();
            location.add("AddressInfo", pickup.get("AddressInfo").deepCopy());
            location.addProperty("Instructions", SearchRoutes.text(pickup, "Description"));
            location.add("Freight", freight.deepCopy());
            stores.add(location);
        }
        return stores;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** The name of the freight_simulation.json region whose range holds this postal code, or null. */
    private static String region(String postalCode) {
        String digits = postalCode == null ? "" : postalCode.replaceAll("[^0-9]", "");
        if (digits.length() != 8) return null;
        for (JsonElement e : backend.doc("freight_simulation").getAsJsonArray("Regions")) {
            JsonObject region = e.getAsJsonObject();
            if (digits.compareTo(SearchRoutes.text(region, "From")) >= 0 && digits.compareTo(SearchRoutes.text(region, "To")) <= 0) {
                return SearchRoutes.text(region, "Name");
            }
        }
        return null;
    }

    private static JsonObject store(int id) {
        for (JsonElement e : backend.doc("stores").getAsJsonArray("Stores")) {
            JsonObject store = e.getAsJsonObject();
            if (store.get("Id").getAsInt() == id && store.get("Active").getAsBoolean()) return store;
        }
        return null;
    }

    private static JsonObject client(String email) {
        for (JsonElement e : backend.doc("clients").getAsJsonArray("Clients")) {
            if (email != null && email.equalsIgnoreCase(SearchRoutes.text(e.getAsJsonObject(), "Email"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject item(JsonObject cart, String skuId) {
        for (JsonElement e : cart.getAsJsonArray("Items")) {
            if (SearchRoutes.text(e.getAsJsonObject(), "SkuId").equals(skuId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject freight(JsonObject cart, String id) {
        for (JsonElement e : cart.getAsJsonObject("Shipping").getAsJsonArray("AllFreights")) {
            if (SearchRoutes.text(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject window(JsonArray windows, int id) {
        if (windows == null) return null;
        for (JsonElement e : windows) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray values, String value) {
        if (values == null || value == null) return false;
        for (JsonElement e : values) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }
}
