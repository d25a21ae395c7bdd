package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's endpoints for subscriptions (the /recurrence API) and a cart item's subscription.
 * <p>
 * The groups are data/subscriptions.json ({"Groups": [group], "Frequencies", "PurchaseDays",
 * "PaymentMethods": [method with its CustomerId]}), kept live: each group is a DTOSubscriptionGroup
 * of one customer (CustomerId, the e-mail the app asks with) and every change is applied to it.
 * Replies carry the totals computed from the items: TotalItems = sum of price x quantity, TotalValue =
 * TotalItems - TotalDiscounts + TotalShipping.
 * <p>
 * Rules: a frequency, pay day or card must be one the API offers (the card and the address must be
 * the customer's own); an order is placed now only for an ACTIVE group with items: it is added to
 * the "orders" document (OrderRoutes) and moves the next purchase one interval on from today.
 * <p>
 * A cart item is subscribed with one of the frequencies its product offers (the product's
 * Subscription.AvailableFrequencies); the choice is kept on the cart line (CartRoutes.Item#extra)
 * until /cart/subscription/unset or the item leaves the cart. The order placed from the cart
 * (PaymentRoutes) starts the customer's groups of its subscribed lines ({@link #subscribe}).
 */
final class SubscriptionRoutes {

    private SubscriptionRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("GET", "/recurrence/listsubscriptiongroupedcustomer", r -> {
            String customer = param(r, "customerId");
            if (customer == null || customer.isEmpty()) return StoreBackend.error(400, "BadRequest", "customerId is required");
            synchronized (b) {
                JsonArray list = new JsonArray();
                for (JsonElement g : groups(b)) {
                    if (customer.equalsIgnoreCase(SearchRoutes.text(g.getAsJsonObject(), "CustomerId"))) list.add(view(g.getAsJsonObject()));
                }
                return StoreBackend.json(200, list);
            }
        });
        b.route("GET", "/recurrence/getsubscriptiongrouped", r -> {
            synchronized (b) {
                JsonObject g = group(b, param(r, "groupName"));
                return g == null ? notFound() : StoreBackend.json(200, view(g));
            }
        });
        b.route("GET", "/recurrence/listfrequencyoptions", r -> {
            synchronized (b) {
                return group(b, param(r, "groupName")) == null ? notFound() : StoreBackend.json(200, doc(b).get("Frequencies"));
            }
        });
        b.route("GET", "/recurrence/listpaymentsystems", r -> {
            synchronized (b) {
                JsonObject g = group(b, param(r, "groupName"));
                if (g == null) return notFound();
                JsonArray list = new JsonArray();
                for (JsonObject m : paymentMethods(b, g)) {
                    JsonObject copy = m.deepCopy();
                    copy.remove("CustomerId");
                    list.add(copy);
                }
                return StoreBackend.json(200, list);
            }
        });
        b.route("GET", "/recurrence/listpurchaseday", r -> StoreBackend.json(200, doc(b).get("PurchaseDays")));
        b.route("PATCH", "/recurrence/updatesubscriptiongroup", r -> update(b, param(r, "id"), r.json()));
        b.route("DELETE", "/recurrence/removesubscriptionitem", r -> removeItem(b, param(r, "groupId"), param(r, "subscriptionItemId")));
        b.route("POST", "/recurrence/placeorder", r -> placeOrder(b, param(r, "groupId")));
        b.route("POST", "/cart/subscription/set", r -> setOnCart(b, r.json(), true));
        b.route("POST", "/cart/subscription/unset", r -> setOnCart(b, r.json(), false));
    }

    // ---------------------------------------------------------------------------------------
    // Subscription groups

    /** Applies the fields the app sends: Status, IsSkipped, Plan.Frequency, ShippingAddress, PurchaseSettings. */
    private static StoreBackend.Reply update(StoreBackend b, String id, JsonElement body) {
        if (!body.isJsonObject()) return StoreBackend.error(400, "BadRequest", "A subscription group is required");
        JsonObject change = body.getAsJsonObject();
        synchronized (b) {
            JsonObject g = group(b, id);
            if (g == null) return notFound();
            // every field is checked before any is applied, so a bad one changes nothing
            String status = SearchRoutes.text(change, "Status");
            if (status != null && !status.matches("ACTIVE|PAUSED|CANCELED")) {
                return StoreBackend.error(400, "InvalidStatus", "Status inválido: " + status);
            }
            JsonObject frequency = null;
            if (change.has("Plan") && change.getAsJsonObject("Plan").has("Frequency")) {
                frequency = change.getAsJsonObject("Plan").getAsJsonObject("Frequency");
                if (!doc(b).getAsJsonArray("Frequencies").contains(frequency)) {
                    return StoreBackend.error(400, "InvalidFrequency", "Frequência indisponível para esta assinatura.");
                }
            }
            JsonObject address = null;
            if (change.has("ShippingAddress")) {
                address = address(b, g, SearchRoutes.text(change.getAsJsonObject("ShippingAddress"), "AddressId"));
                if (address == null) return StoreBackend.error(400, "InvalidAddress", "Endereço não encontrado.");
            }
            JsonObject settings = change.has("PurchaseSettings") ? change.getAsJsonObject("PurchaseSettings") : new JsonObject();
            String day = SearchRoutes.text(settings, "PurchaseDay");
            if (day != null && !doc(b).getAsJsonArray("PurchaseDays").contains(new JsonPrimitive(day))) {
                return StoreBackend.error(400, "InvalidPurchaseDay", "Dia de pagamento indisponível.");
            }
            JsonObject method = null;
            if (settings.has("PaymentMethod")) {
                method = paymentMethod(b, g, settings.getAsJsonObject("PaymentMethod"));
                if (method == null) return StoreBackend.error(400, "InvalidPaymentMethod", "Cartão não encontrado.");
            }

            if (status != null) g.addProperty("Status", status);
            if (change.has("IsSkipped")) g.addProperty("IsSkipped", change.get("IsSkipped").getAsBoolean());
            if (frequency != null) g.getAsJsonObject("Plan").add("Frequency", frequency.deepCopy());
            if (address != null) g.add("ShippingAddress", address.deepCopy());
            if (day != null) g.getAsJsonObject("PurchaseSettings").addProperty("PurchaseDay", day);
            if (method != null) {
                JsonObject copy = method.deepCopy();
                copy.remove("CustomerId");
                g.getAsJsonObject("PurchaseSettings").add("PaymentMethod", copy);
            }
            return StoreBackend.json(200, view(g));
        }
    }

    private static StoreBackend.Reply removeItem(StoreBackend b, String groupId, String itemId) {
        synchronized (b) {
            JsonObject g = group(b, groupId);
            if (g == null) return notFound();
            JsonArray items = g.getAsJsonArray("Items");
            for (int i = 0; i < items.size(); i++) {
                if (itemId != null && itemId.equals(SearchRoutes.text(items.get(i).getAsJsonObject(), "SubscriptionId"))) {
                    items.remove(i);
                    return StoreBackend.json(200, new JsonPrimitive("Item removido da assinatura."));
                }
            }
            return StoreBackend.error(404, "SubscriptionItemNotFound", "Produto não encontrado na assinatura.");
        }
    }

    private static StoreBackend.Reply placeOrder(StoreBackend b, String groupId) {
        synchronized (b) {
            JsonObject g = group(b, groupId);
            if (g == null) return notFound();
            if (!"ACTIVE".equals(SearchRoutes.text(g, "Status"))) {
                return StoreBackend.error(400, "SubscriptionNotActive", "Só é possível pedir agora uma assinatura ativa.");
            }
            if (g.getAsJsonArray("Items").isEmpty()) return StoreBackend.error(400, "EmptySubscription", "A assinatura não tem produtos.");
            // this order stands for the next cycle: the following one comes an interval from today
            int interval = g.getAsJsonObject("Plan").getAsJsonObject("Frequency").get("Interval").getAsInt();
            String next = LocalDate.now().plusDays(interval) + "T00:00:00";
            g.getAsJsonObject("Schedule").addProperty("NextExecution", next);
            g.addProperty("NextPurchaseDate", next);
            g.addProperty("IsSkipped", false);
            JsonObject settings = g.getAsJsonObject("PurchaseSettings");
            int cycle = SearchRoutes.integer(settings, "CycleCount", 0) + 1;
            settings.addProperty("CycleCount", cycle);
            JsonObject order = order(b, g, cycle);
            OrderRoutes.orders(b).add(order);
            return StoreBackend.json(200, order.get("OrderId"));
        }
    }

    /** The order placed for a cycle, as the "orders" document keeps it (OrderRoutes), paid with the group's card. */
    private static JsonObject order(StoreBackend b, JsonObject g, int cycle) {
        JsonObject totals = view(g);
        long last = 0;
        for (JsonElement e : OrderRoutes.orders(b)) {
            try {
                last = Math.max(last, Long.parseLong(SearchRoutes.text(e.getAsJsonObject(), "OrderId")));
            } catch (NumberFormatException notNumeric) {
                // other ids don't take part in the numbering
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", String.valueOf(last + 1));
        order.addProperty("CreateDate", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        order.addProperty("Status", "payment-approved");
        order.addProperty("StatusDescription", "Pagamento aprovado");
        order.add("Total", totals.get("TotalValue"));
        JsonObject cart = new JsonObject();
        cart.addProperty("Id", SearchRoutes.text(g, "OrderGroup") + "-" + cycle);
        JsonObject client = new JsonObject();
        client.addProperty("Email", SearchRoutes.text(g, "CustomerId"));
        String name = g.has("CustomerProfile") ? SearchRoutes.text(g.getAsJsonObject("CustomerProfile"), "Name") : null;
        if (name != null) {
            client.addProperty("FirstName", name.split(" ", 2)[0]);
            if (name.contains(" ")) client.addProperty("LastName", name.split(" ", 2)[1]);
        }
        cart.add("Client", client);
        cart.add("TotalOfProducts", totals.get("TotalItems"));
        cart.add("TotalShipping", totals.get("TotalShipping"));
        cart.add("Discount", totals.get("TotalDiscounts"));
        cart.add("Total", totals.get("TotalValue"));
        order.add("Cart", cart);
        JsonArray products = new JsonArray();
        for (JsonElement i : g.getAsJsonArray("Items")) {
            JsonObject item = i.getAsJsonObject();
            JsonObject sku = item.getAsJsonObject("Sku");
            JsonObject seller = new JsonObject();
            seller.addProperty("Id", "1");
            seller.add("Quantity", item.get("Quantity"));
            seller.add("Price", item.get("PriceAtSubscriptionDate"));
            seller.add("ListPrice", item.get("PriceAtSubscriptionDate"));
            JsonObject orderSku = new JsonObject();
            orderSku.add("Id", sku.get("Id"));
            orderSku.add("Name", sku.get("Name"));
            orderSku.add("Sellers", new JsonArray());
            orderSku.getAsJsonArray("Sellers").add(seller);
            orderSku.add("Images", sku.has("Images") ? sku.get("Images").deepCopy() : new JsonArray());
            JsonObject product = new JsonObject();
            JsonObject catalogued = productOfSku(b, SearchRoutes.text(sku, "Id"));
            product.addProperty("Id", SearchRoutes.text(catalogued, "Id"));
            product.addProperty("RealId", SearchRoutes.text(catalogued, "RealId"));
            product.addProperty("Name", catalogued == null ? SearchRoutes.text(sku, "Name") : SearchRoutes.text(catalogued, "Name"));
            product.add("Quantity", item.get("Quantity"));
            product.add("Skus", new JsonArray());
            product.getAsJsonArray("Skus").add(orderSku);
            products.add(product);
        }
        order.add("Products", products);
        JsonObject payment = new JsonObject();
        payment.addProperty("Type", 2);   // a credit card, as data/payments.json types it
        order.add("PaymentData", new JsonArray());
        order.getAsJsonArray("PaymentData").add(payment);
        return order;
    }

    private static JsonObject productOfSku(StoreBackend b, String skuId) {
        for (JsonObject p : SearchRoutes.catalogue(b)) {
            for (JsonElement s : p.getAsJsonArray("Skus")) {
                if (skuId != null && skuId.equals(SearchRoutes.text(s.getAsJsonObject(), "Id"))) return p;
            }
        }
        return null;
    }

    /** The group as the app reads it, with its totals. */
    private static JsonObject view(JsonObject g) {
        JsonObject copy = g.deepCopy();
        double items = 0;
        for (JsonElement i : g.getAsJsonArray("Items")) {
            JsonObject item = i.getAsJsonObject();
            items += item.get("PriceAtSubscriptionDate").getAsDouble() * item.get("Quantity").getAsInt();
        }
        double discounts = g.has("TotalDiscounts") ? Math.abs(g.get("TotalDiscounts").getAsDouble()) : 0;
        double shipping = g.has("TotalShipping") ? g.get("TotalShipping").getAsDouble() : 0;
        copy.addProperty("TotalItems", round(items));
        copy.addProperty("TotalDiscounts", round(discounts));
        copy.addProperty("TotalShipping", round(shipping));
        copy.addProperty("TotalValue", round(items - discounts + shipping));
        return copy;
    }

    private static JsonObject doc(StoreBackend b) {
        return b.doc("subscriptions");
    }

    private static JsonArray groups(StoreBackend b) {
        return doc(b).getAsJsonArray("Groups");
    }

    private static JsonObject group(StoreBackend b, String id) {
        for (JsonElement g : groups(b)) {
            if (id != null && id.equals(SearchRoutes.text(g.getAsJsonObject(), "OrderGroup"))) return g.getAsJsonObject();
        }
        return null;
    }

    private static List<JsonObject> paymentMethods(StoreBackend b, JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        String customer = SearchRoutes.text(g, "CustomerId");
        for (JsonElement m : doc(b).getAsJsonArray("PaymentMethods")) {
            if (customer != null && customer.equalsIgnoreCase(SearchRoutes.text(m.getAsJsonObject(), "CustomerId"))) list.add(m.getAsJsonObject());
        }
        return list;
    }

    /** The customer's card the app chose, matched by PaymentSystem and AccountId. */
    private static JsonObject paymentMethod(StoreBackend b, JsonObject g, JsonObject chosen) {
        String account = chosen.has("PaymentAccount") ? SearchRoutes.text(chosen.getAsJsonObject("PaymentAccount"), "AccountId") : null;
        for (JsonObject m : paymentMethods(b, g)) {
            if (String.valueOf(SearchRoutes.text(m, "PaymentSystem")).equals(SearchRoutes.text(chosen, "PaymentSystem"))
                    && String.valueOf(SearchRoutes.text(m.getAsJsonObject("PaymentAccount"), "AccountId")).equals(account)) return m;
        }
        return null;
    }

    /** The customer's address by its AddressId, from the client's addresses (clients.json). */
    private static JsonObject address(StoreBackend b, JsonObject g, String addressId) {
        String customer = SearchRoutes.text(g, "CustomerId");
        for (JsonElement c : b.doc("clients").getAsJsonArray("Clients")) {
            JsonObject client = c.getAsJsonObject();
            if (customer == null || !customer.equalsIgnoreCase(SearchRoutes.text(client, "Email")) || !client.has("Addresses")) continue;
            for (JsonElement a : client.getAsJsonArray("Addresses")) {
                if (addressId != null && addressId.equals(SearchRoutes.text(a.getAsJsonObject(), "AddressId"))) return a.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The groups an order placed from CART (a cart reply) starts, ACTIVE from today: one per
     * frequency chosen on its lines (the Key is the interval in days), holding those lines, for the
     * cart's client and address.
     */
    static void subscribe(StoreBackend b, JsonObject cart, String orderId) {
        Map<String, JsonObject> started = new LinkedHashMap<>();
        for (JsonElement e : cart.getAsJsonArray("Items")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject chosen = line.has("Subscription") ? line.getAsJsonObject("Subscription").getAsJsonObject("SelectedFrequency") : null;
            if (chosen == null) continue;
            JsonObject g = started.computeIfAbsent(SearchRoutes.text(chosen, "Key"), key -> {
                String next = LocalDate.now().plusDays(Integer.parseInt(key)) + "T00:00:00";
                JsonObject group = JsonParser.parseString(("{\"Status\": \"ACTIVE\", \"IsSkipped\": false, \"Items\": [],"
                        + " \"Plan\": {\"Frequency\": {\"Interval\": %s, \"Periodicity\": %s}}, \"PurchaseSettings\": {\"CycleCount\": 1},"
                        + " \"Schedule\": {\"StartAt\": \"%sT00:00:00\", \"NextExecution\": \"%s\"}, \"NextPurchaseDate\": \"%4$s\"}")
                        .formatted(key, chosen.get("Name"), LocalDate.now(), next)).getAsJsonObject();
                group.add("CustomerId", cart.getAsJsonObject("Client").get("Email"));
                group.addProperty("OrderGroup", "SG-" + orderId + "-" + key);
                group.add("ShippingAddress", cart.getAsJsonObject("Shipping").get("SelectedAddress").deepCopy());
                return group;
            });
            JsonObject sku = new JsonObject();
            sku.add("Id", line.get("SkuId"));
            sku.add("Name", line.get("Name"));
            sku.add("Images", new JsonArray());
            if (line.has("Image")) sku.getAsJsonArray("Images").add(line.get("Image").deepCopy());
            JsonObject item = new JsonObject();
            item.addProperty("SubscriptionId", "S-" + orderId + "-" + line.get("Position").getAsString());
            item.add("Quantity", line.get("Quantity"));
            item.add("PriceAtSubscriptionDate", line.get("Price"));
            item.addProperty("Status", "ACTIVE");
            item.add("Sku", sku);
            g.getAsJsonArray("Items").add(item);
        }
        for (JsonObject g : started.values()) groups(b).add(g);
    }

    // ---------------------------------------------------------------------------------------
    // A cart item's subscription: body {CartId, UniqueId, SelectedFrequency {Key, Name}}

    private static StoreBackend.Reply setOnCart(StoreBackend b, JsonElement body, boolean set) {
        if (!body.isJsonObject()) return StoreBackend.error(400, "BadRequest", "A cart item is required");
        JsonObject request = body.getAsJsonObject();
        CartRoutes.Cart cart = CartRoutes.existing(SearchRoutes.text(request, "CartId"));
        if (cart == null) return StoreBackend.error(404, "CartNotFound", "Carrinho não encontrado.");
        String uniqueId = SearchRoutes.text(request, "UniqueId");
        CartRoutes.Item item = null;
        for (CartRoutes.Item i : cart.items) {
            if ((i.productId + "-" + i.skuId + "-" + i.sellerId).equals(uniqueId)) item = i;
        }
        if (item == null) return StoreBackend.error(400, "NotInCart", "O produto não está no carrinho.");
        if (!set) {
            item.extra.remove("Subscription");
            return CartRoutes.reply(cart);
        }
        JsonObject offer;
        synchronized (b) {
            JsonObject product = SearchRoutes.product(b, item.productId);
            offer = product == null || !product.has("Subscription") ? null : product.getAsJsonObject("Subscription").deepCopy();
        }
        if (offer == null) return StoreBackend.error(400, "NotSubscribable", "Este produto não tem assinatura.");
        String key = request.has("SelectedFrequency") ? SearchRoutes.text(request.getAsJsonObject("SelectedFrequency"), "Key") : null;
        for (JsonElement f : offer.getAsJsonArray("AvailableFrequencies")) {
            if (key != null && key.equals(SearchRoutes.text(f.getAsJsonObject(), "Key"))) {
                offer.add("SelectedFrequency", f.deepCopy());
                item.extra.add("Subscription", offer);
                return CartRoutes.reply(cart);
            }
        }
        return StoreBackend.error(400, "InvalidFrequency", "Frequência indisponível para este produto.");
    }

    // ---------------------------------------------------------------------------------------

    private static String param(StoreBackend.Request r, String name) {
        if (r.query() == null) return null;
        for (String pair : r.query().split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static StoreBackend.Reply notFound() {
        return StoreBackend.error(404, "SubscriptionNotFound", "Assinatura não encontrada.");
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
