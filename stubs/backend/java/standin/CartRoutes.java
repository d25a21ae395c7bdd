package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's endpoints for the cart and its coupon, employee, freight, gifts and offerings.
 * <p>
 * Carts live in memory by their Id until the backend is reset. Each item is a product of the
 * catalogue (SearchRoutes) by its RealId, SKU and seller; prices and totals are computed from the
 * catalogue on every reply. Coupons, employee codes, gifts and offerings follow
 * data/cart_rules.json; freights follow data/freight_simulation.json for the cart's postal code.
 * Replies have the shape of provider/model/Cart.java: a client attached to the cart is echoed as
 * Client with Logged true. Other route files reach a cart through {@link #cart(String)}, keep
 * what they add in {@link Cart#extra} (merged into the reply), and answer with {@link #reply(Cart)}.
 */
final class CartRoutes {

    /** One cart as the stand-in keeps it. */
    static final class Cart {
        final String id;
        final List<Item> items = new ArrayList<>();
        /** The client attached to the cart (a ClientData object), or null. */
        JsonObject client;
        /** Amounts the other cart endpoints set; Total = products - Discount + TotalShipping + Tax. */
        double discount;
        double shipping;
        double tax;
        /** Further Cart keys (Payment, Coupon, Shipping...) sent as they are. */
        final JsonObject extra = new JsonObject();
        /** The applied coupon's rule (cart_rules.json Coupons), or null. */
        JsonObject coupon;
        /** The employee code on the cart {Code, Name}, or null. */
        JsonObject employee;
        /** The address given to /cart/address/add (a ClientAddress object); freights are priced for it. */
        JsonObject address;
        /** The gift items chosen, by gift id; they are shown only while the gift applies. */
        final Map<String, List<Item>> gifts = new LinkedHashMap<>();

        Cart(String id) {
            this.id = id;
        }
    }

    /** A line of a cart: a catalogue product's SKU from one seller. */
    static final class Item {
        final String productId;
        final String skuId;
        final String sellerId;
        int quantity;
        /** Further line keys other route files keep (Subscription), sent as they are. */
        final JsonObject extra = new JsonObject();
        /** The chosen offering's OfferingId, or null. */
        String offering;
        /** The chosen freight's Id (SelectedFreightId), set by the checkout endpoints; null when none. */
        String freightId;

        Item(String productId, String skuId, String sellerId, int quantity) {
            this.productId = productId;
            this.skuId = skuId;
            this.sellerId = sellerId;
            this.quantity = quantity;
        }
    }

    private static StoreBackend backend;
    /** Fills in a reply's shipping part (addresses, freights, choices); set by CheckoutRoutes. */
    static java.util.function.BiConsumer<Cart, JsonObject> checkout;
    /** Offers the cart the payment methods it can use now (its Payment); set by PaymentRoutes. */
    static java.util.function.Consumer<Cart> payment;
    private static final Map<String, Cart> carts = new LinkedHashMap<>();

    private CartRoutes() {
    }

    static void register(StoreBackend b) {
        backend = b;
        // the carts are kept under the backend's own lock, which reading its data files takes too
        synchronized (backend) {
            carts.clear();
        }
        b.route("POST", "/cart/get", r -> {
            JsonElement body = r.json();
            String id = body.isJsonObject() ? SearchRoutes.text(body.getAsJsonObject(), "Id") : null;
            return reply(cart(id));
        });
        b.route("POST", "/cart/product/add", r -> changeItems(r, Change.ADD));
        b.route("POST", "/cart/product/update", r -> changeItems(r, Change.UPDATE));
        b.route("POST", "/cart/product/remove", r -> changeItems(r, Change.REMOVE));
        // the client's place in the cart: ClientRoutes
        b.route("POST", "/cart/client/add", r -> ClientRoutes.addToCart(b, r));
        b.route("POST", "/cart/client/remove", ClientRoutes::removeFromCart);
        b.route("POST", "/cart/coupon/add", CartRoutes::coupon);
        b.route("POST", "/cart/employee/add", r -> employee(r, true));
        b.route("POST", "/cart/employee/remove", r -> employee(r, false));
        b.route("POST", "/cart/address/add", CartRoutes::address);
        b.route("POST", "/cart/gifts/add", CartRoutes::gifts);
        b.route("POST", "/cart/offering/add", r -> offering(r, true));
        b.route("POST", "/cart/offering/remove", r -> offering(r, false));
        b.route("POST", "/cart/validate", CartRoutes::validate);
        b.route("GET", "/cart/webview", CartRoutes::webview);
    }

    /** The cart with this id; a missing or unknown id gets a new cart (under that id when given). */
    static Cart cart(String id) {
        synchronized (backend) {
            String key = id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
            return carts.computeIfAbsent(key, Cart::new);
        }
    }

    /** The cart with this id, or null when the stand-in has none. */
    static Cart existing(String id) {
        synchronized (backend) {
            return id == null ? null : carts.get(id);
        }
    }

    private static JsonObject rules() {
        return backend.doc("cart_rules");
    }

    private static JsonObject body(StoreBackend.Request r) {
        JsonElement body = r.json();
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** Among RULES[list], the entry whose KEY equals VALUE (ignoring case), or null. */
    private static JsonObject rule(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : rules().getAsJsonArray(list)) {
            if (value.trim().equalsIgnoreCase(SearchRoutes.text(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** POST /cart/coupon/add {CartId, Code}: an empty code takes the coupon off. */
    private static StoreBackend.Reply coupon(StoreBackend.Request r) {
        JsonObject request = body(r);
        Cart cart = cart(SearchRoutes.text(request, "CartId"));
        String code = SearchRoutes.text(request, "Code");
        synchronized (backend) {
            if (code == null || code.trim().isEmpty()) {
                cart.coupon = null;
            } else {
                JsonObject coupon = rule("Coupons", "Code", code);
                if (coupon == null) return StoreBackend.error(400, "InvalidCoupon", SearchRoutes.text(rules(), "InvalidCouponMessage"));
                cart.coupon = coupon;
            }
        }
        return reply(cart);
    }

    /** POST /cart/employee/add and /remove {CartId, Code}. */
    private static StoreBackend.Reply employee(StoreBackend.Request r, boolean add) {
        JsonObject request = body(r);
        Cart cart = cart(SearchRoutes.text(request, "CartId"));
        synchronized (backend) {
            if (!add) {
                cart.employee = null;
            } else {
                JsonObject employee = rule("Employees", "Code", SearchRoutes.text(request, "Code"));
                if (employee == null) return StoreBackend.error(400, "InvalidEmployee", SearchRoutes.text(rules(), "InvalidEmployeeMessage"));
                cart.employee = employee.deepCopy();
            }
        }
        return reply(cart);
    }

    /** POST /cart/address/add (a ClientAddress with CartId): the cart's freights follow its postal code. */
    private static StoreBackend.Reply address(StoreBackend.Request r) {
        JsonObject address = body(r);
        Cart cart = cart(SearchRoutes.text(address, "CartId"));
        if (region(SearchRoutes.text(address, "PostalCode")) == null) {
            return StoreBackend.error(400, "InvalidPostalCode", SearchRoutes.text(backend.doc("freight_simulation"), "InvalidPostalCodeMessage"));
        }
        synchronized (backend) {
            address.remove("CartId");
            cart.address = address;
            // freights are priced anew for the new address, so an earlier choice no longer holds
            for (Item item : cart.items) item.freightId = null;
        }
        return reply(cart);
    }

    /** The freight_simulation.json region whose range holds this postal code, or null. */
    private static JsonObject region(String postalCode) {
        String digits = postalCode == null ? "" : postalCode.replaceAll("[^0-9]", "");
        if (digits.length() != 8) return null;
        for (JsonElement e : backend.doc("freight_simulation").getAsJsonArray("Regions")) {
            JsonObject region = e.getAsJsonObject();
            if (digits.compareTo(SearchRoutes.text(region, "From")) >= 0 && digits.compareTo(SearchRoutes.text(region, "To")) <= 0) return region;
        }
        return null;
    }

    /**
     * The Freight options for the cart's items at its address: each option's base price plus a
     * price per further item, free from FreeFrom on; none without an address or items.
     */
    static JsonArray freights(Cart cart) {
        synchronized (backend) {
            JsonArray options = new JsonArray();
            JsonObject region = cart.address == null ? null : region(SearchRoutes.text(cart.address, "PostalCode"));
            int count = 0;
            double value = 0;
            for (Item item : cart.items) {
                count += item.quantity;
                value += item.quantity * seller(item.productId, item.skuId, item.sellerId).get("Price").getAsDouble();
            }
            if (region == null || count == 0) return options;
            for (JsonElement e : region.getAsJsonArray("Options")) {
                JsonObject rule = e.getAsJsonObject();
                double price = rule.get("Price").getAsDouble() + rule.get("PricePerExtraItem").getAsDouble() * (count - 1);
                if (rule.has("FreeFrom") && value >= rule.get("FreeFrom").getAsDouble()) price = 0;
                JsonObject option = new JsonObject();
                option.addProperty("Id", SearchRoutes.text(rule, "Id"));
                option.addProperty("Description", SearchRoutes.text(rule, "Description"));
                option.addProperty("Type", rule.get("Type").getAsInt());
                option.addProperty("Price", round(price));
                option.addProperty("FinalShippingEstimateInMinutes", rule.get("Days").getAsInt() * 24 * 60);
                options.add(option);
            }
            return options;
        }
    }

    /**
     * The gift rules that hold for the cart: its coupon grants them, or one of its products does
     * (from MinQuantity units on, 1 when not given).
     */
    private static List<JsonObject> activeGifts(Cart cart) {
        List<JsonObject> active = new ArrayList<>();
        if (cart.items.isEmpty()) return active;
        for (JsonElement e : rules().getAsJsonArray("Gifts")) {
            JsonObject gift = e.getAsJsonObject();
            String coupon = SearchRoutes.text(gift, "Coupon");
            String product = SearchRoutes.text(gift, "Product");
            boolean holds = coupon != null && cart.coupon != null && coupon.equals(SearchRoutes.text(cart.coupon, "Code"));
            int least = SearchRoutes.integer(gift, "MinQuantity", 1);
            for (Item item : cart.items) holds |= item.productId.equals(product) && item.quantity >= least;
            if (holds) active.add(gift);
        }
        return active;
    }

    /** POST /cart/gifts/add [GiftRequest {CartId, GiftId, Items: [{Id, SellerId}]}]: the items chosen per gift. */
    private static StoreBackend.Reply gifts(StoreBackend.Request r) {
        JsonElement body = r.json();
        if (!body.isJsonArray() || body.getAsJsonArray().isEmpty()) {
            return StoreBackend.error(400, "BadRequest", "A list of gifts is required");
        }
        Cart cart = cart(SearchRoutes.text(body.getAsJsonArray().get(0).getAsJsonObject(), "CartId"));
        synchronized (backend) {
            Map<String, List<Item>> chosen = new LinkedHashMap<>();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject request = e.getAsJsonObject();
                String giftId = SearchRoutes.text(request, "GiftId");
                JsonObject gift = null;
                for (JsonObject g : activeGifts(cart)) if (g.get("Id").getAsString().equals(giftId)) gift = g;
                if (gift == null) return StoreBackend.error(400, "GiftNotAvailable", "Este brinde não está disponível para o carrinho");
                List<Item> items = new ArrayList<>();
                for (JsonElement i : request.getAsJsonArray("Items")) {
                    JsonObject wanted = i.getAsJsonObject();
                    Item item = null;
                    for (JsonElement g : gift.getAsJsonArray("Items")) {
                        JsonObject option = g.getAsJsonObject();
                        if (option.get("Id").getAsString().equals(SearchRoutes.text(wanted, "Id"))
                                && option.get("SellerId").getAsString().equals(SearchRoutes.text(wanted, "SellerId"))) {
                            item = new Item(option.get("Id").getAsString(), option.get("SkuId").getAsString(), option.get("SellerId").getAsString(), 1);
                        }
                    }
                    if (item == null) return StoreBackend.error(400, "GiftNotAvailable", "Este item não faz parte do brinde");
                    items.add(item);
                }
                if (items.size() > gift.get("AvailableQuantity").getAsInt()) {
                    return StoreBackend.error(400, "TooManyGifts", "Escolha até " + gift.get("AvailableQuantity").getAsInt() + " brindes");
                }
                chosen.put(giftId, items);
            }
            cart.gifts.putAll(chosen);
        }
        return reply(cart);
    }

    /** The offerings cart_rules.json lists for a product (an empty array when none). */
    private static JsonArray offerings(String productId) {
        for (JsonElement e : rules().getAsJsonArray("Offerings")) {
            if (productId.equals(SearchRoutes.text(e.getAsJsonObject(), "Product"))) return e.getAsJsonObject().getAsJsonArray("Options");
        }
        return new JsonArray();
    }

    private static JsonObject offering(Item item) {
        if (item.offering == null) return null;
        for (JsonElement e : offerings(item.productId)) {
            if (item.offering.equals(SearchRoutes.text(e.getAsJsonObject(), "OfferingId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * POST /cart/offering/add and /remove {CartId, OfferingId, Position}: the item at Position takes
     * or drops that offering; a removal without the item's position drops it where it is chosen.
     */
    private static StoreBackend.Reply offering(StoreBackend.Request r, boolean add) {
        JsonObject request = body(r);
        Cart cart = cart(SearchRoutes.text(request, "CartId"));
        String offeringId = SearchRoutes.text(request, "OfferingId");
        int position = SearchRoutes.integer(request, "Position", 0);
        synchronized (backend) {
            Item item = position >= 0 && position < cart.items.size() ? cart.items.get(position) : null;
            if (add) {
                boolean offered = false;
                if (item != null) for (JsonElement e : offerings(item.productId)) offered |= SearchRoutes.text(e.getAsJsonObject(), "OfferingId").equals(offeringId);
                if (!offered) return StoreBackend.error(400, "OfferingNotAvailable", "Este serviço não está disponível para o produto");
                item.offering = offeringId;
            } else {
                if (item == null || !offeringId.equals(item.offering)) {
                    item = null;
                    for (Item i : cart.items) if (offeringId != null && offeringId.equals(i.offering)) item = i;
                }
                if (item != null) item.offering = null;
            }
        }
        return reply(cart);
    }

    /**
     * POST /cart/validate (the app's Cart): the cart as kept here must have items, each still in
     * stock for its quantity.
     */
    private static StoreBackend.Reply validate(StoreBackend.Request r) {
        Cart cart = existing(SearchRoutes.text(body(r), "Id"));
        synchronized (backend) {
            if (cart == null || cart.items.isEmpty()) return StoreBackend.error(400, "EmptyCart", SearchRoutes.text(rules(), "EmptyCartMessage"));
            for (Item item : cart.items) {
                JsonObject seller = seller(item.productId, item.skuId, item.sellerId);
                int stock = seller == null ? 0 : seller.get("Quantity").getAsInt();
                if (item.quantity > stock) {
                    String name = SearchRoutes.text(sku(SearchRoutes.product(backend, item.productId), item.skuId), "Name");
                    return StoreBackend.error(400, "OutOfStock", stock == 0
                            ? name + " está esgotado"
                            : name + ": só " + stock + " disponíveis");
                }
            }
        }
        return reply(cart);
    }

    /**
     * GET /cart/webview: the web checkout page of the cart of the signed-in client, known by the
     * mibevel-client-token header.
     */
    private static StoreBackend.Reply webview(StoreBackend.Request r) {
        String token = r.headers().getFirst("mibevel-client-token");
        synchronized (backend) {
            for (Cart cart : carts.values()) {
                if (token != null && cart.client != null && token.equals(SearchRoutes.text(cart.client, "Token"))) {
                    JsonObject page = new JsonObject();
                    page.addProperty("Url", backend.origin() + "/checkout/" + cart.id);
                    return StoreBackend.json(200, page);
                }
            }
        }
        return StoreBackend.error(401, "NotLogged", "Entre na sua conta para finalizar a compra");
    }

    private enum Change { ADD, UPDATE, REMOVE }

    /** The body is a JSON array of CartItem {CartId, Id (product RealId), SkuId, SellerId, Quantity}. */
    private static StoreBackend.Reply changeItems(StoreBackend.Request r, Change change) {
        JsonElement body = r.json();
        if (!body.isJsonArray() || body.getAsJsonArray().isEmpty()) {
            return StoreBackend.error(400, "BadRequest", "A list of cart items is required");
        }
        JsonArray lines = body.getAsJsonArray();
        Cart cart = cart(SearchRoutes.text(lines.get(0).getAsJsonObject(), "CartId"));
        synchronized (backend) {
            // every line is checked before any is applied, so a bad line changes nothing
            List<Item> wanted = new ArrayList<>();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                String productId = SearchRoutes.text(line, "Id");
                String skuId = SearchRoutes.text(line, "SkuId");
                String sellerId = SearchRoutes.text(line, "SellerId");
                int quantity = SearchRoutes.integer(line, "Quantity", 0);
                JsonObject seller = seller(productId, skuId, sellerId);
                if (seller == null) {
                    return StoreBackend.error(400, "ProductNotFound", "Product " + productId + " / SKU " + skuId + " is not sold");
                }
                Item current = find(cart, productId, skuId, sellerId);
                if (change == Change.UPDATE && current == null) {
                    return StoreBackend.error(400, "NotInCart", "Product " + productId + " is not in the cart");
                }
                int total = switch (change) {
                    case ADD -> (current == null ? 0 : current.quantity) + quantity;
                    case UPDATE -> quantity;
                    case REMOVE -> 0;
                };
                if (change != Change.REMOVE && quantity <= 0) {
                    return StoreBackend.error(400, "InvalidQuantity", "The quantity must be above zero");
                }
                int stock = seller.get("Quantity").getAsInt();
                if (total > stock) {
                    return StoreBackend.error(400, "OutOfStock", stock == 0
                            ? "This product is out of stock"
                            : "Only " + stock + " available");
                }
                wanted.add(new Item(productId, skuId, sellerId, total));
            }
            for (Item w : wanted) {
                Item current = find(cart, w.productId, w.skuId, w.sellerId);
                if (w.quantity == 0) {
                    if (current != null) cart.items.remove(current);
                } else if (current != null) {
                    current.quantity = w.quantity;
                } else {
                    cart.items.add(w);
                }
            }
        }
        return reply(cart);
    }

    private static Item find(Cart cart, String productId, String skuId, String sellerId) {
        for (Item i : cart.items) {
            if (i.productId.equals(productId) && i.skuId.equals(skuId) && i.sellerId.equals(sellerId)) return i;
        }
        return null;
    }

    private static JsonObject sku(JsonObject product, String skuId) {
        if (product == null) return null;
        for (JsonElement s : product.getAsJsonArray("Skus")) {
            if (skuId != null && skuId.equals(SearchRoutes.text(s.getAsJsonObject(), "Id"))) return s.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject seller(String productId, String skuId, String sellerId) {
        JsonObject sku = sku(SearchRoutes.product(backend, productId), skuId);
        if (sku == null) return null;
        for (JsonElement s : sku.getAsJsonArray("Sellers")) {
            if (s.getAsJsonObject().get("Id").getAsString().equals(sellerId == null ? "1" : sellerId)) return s.getAsJsonObject();
        }
        return null;
    }

    /** The cart as the app's Cart JSON. */
    static JsonObject toJson(Cart cart) {
        synchronized (backend) {
            JsonObject json = new JsonObject();
            json.addProperty("Id", cart.id);
            JsonArray items = new JsonArray();
            double products = 0;
            JsonArray freights = freights(cart);
            JsonArray freightIds = new JsonArray();
            for (JsonElement f : freights) freightIds.add(f.getAsJsonObject().get("Id").deepCopy());
            for (int position = 0; position < cart.items.size(); position++) {
                Item item = cart.items.get(position);
                JsonObject product = SearchRoutes.product(backend, item.productId);
                JsonObject seller = seller(item.productId, item.skuId, item.sellerId);
                double price = seller.get("Price").getAsDouble();
                products += price * item.quantity;

                JsonObject line = line(cart, item, position, price);
                line.add("FreightIds", freightIds.deepCopy());
                if (item.freightId != null) line.addProperty("SelectedFreightId", item.freightId);
                // the item's services; a chosen one is a bundle of the item whose SkuId is the OfferingId
                JsonArray offerings = new JsonArray();
                JsonArray bundles = new JsonArray();
                for (JsonElement e : offerings(item.productId)) {
                    JsonObject offering = e.getAsJsonObject().deepCopy();
                    boolean selected = offering.get("OfferingId").getAsString().equals(item.offering);
                    offering.addProperty("CartId", cart.id);
                    offering.addProperty("Position", position);
                    offering.addProperty("Selected", selected);
                    offerings.add(offering);
                    if (!selected) continue;
                    products += offering.get("Price").getAsDouble() * item.quantity;
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("CartId", cart.id);
                    bundle.add("Id", offering.get("OfferingId"));
                    bundle.add("SkuId", offering.get("OfferingId"));
                    bundle.add("Name", offering.get("Name"));
                    bundle.add("Price", offering.get("Price"));
                    bundle.addProperty("Quantity", item.quantity);
                    bundles.add(bundle);
                }
                line.add("Offerings", offerings);
                line.add("Bundles", bundles);
                // a product sold by subscription offers its frequencies; SubscriptionRoutes keeps the chosen one in extra
                if (product.has("Subscription")) line.add("Subscription", product.get("Subscription").deepCopy());
                for (Map.Entry<String, JsonElement> e : item.extra.entrySet()) line.add(e.getKey(), e.getValue().deepCopy());
                items.add(line);
            }

            // gifts that hold: their options, and the chosen ones as free lines after the items
            JsonArray gifts = new JsonArray();
            JsonArray rates = new JsonArray();
            String couponCode = cart.coupon == null ? null : SearchRoutes.text(cart.coupon, "Code");
            for (JsonObject rule : activeGifts(cart)) {
                List<Item> chosen = cart.gifts.getOrDefault(rule.get("Id").getAsString(), new ArrayList<>());
                JsonArray available = new JsonArray();
                for (JsonElement e : rule.getAsJsonArray("Items")) {
                    JsonObject option = e.getAsJsonObject();
                    Item item = new Item(option.get("Id").getAsString(), option.get("SkuId").getAsString(), option.get("SellerId").getAsString(), 1);
                    JsonObject line = line(cart, item, -1, 0);
                    boolean selected = false;
                    for (Item c : chosen) selected |= c.productId.equals(item.productId) && c.sellerId.equals(item.sellerId);
                    line.addProperty("Selected", selected);
                    available.add(line);
                    if (selected) {
                        JsonObject gift = line(cart, item, items.size(), 0);
                        gift.addProperty("IsGift", true);
                        gift.addProperty("NotRemovableFromCart", true);
                        gift.add("FreightIds", freightIds.deepCopy());
                        items.add(gift);
                    }
                }
                JsonObject gift = new JsonObject();
                gift.add("Id", rule.get("Id"));
                gift.add("AvailableQuantity", rule.get("AvailableQuantity"));
                gift.add("AvailableItems", available);
                gifts.add(gift);
                rates.add(rate(rule.get("Id").getAsString(), SearchRoutes.text(rule, "Name"), SearchRoutes.text(rule, "Description"),
                        rule.has("Coupon") ? couponCode : null));
            }

            // the coupon's discount on the products, never above them
            double couponDiscount = 0;
            if (cart.coupon != null) {
                if (cart.coupon.has("Percent")) couponDiscount = products * cart.coupon.get("Percent").getAsDouble() / 100;
                if (cart.coupon.has("Value")) couponDiscount = Math.min(products, cart.coupon.get("Value").getAsDouble());
                if (!cart.coupon.has("GiftId")) {
                    rates.add(rate("cupom-" + couponCode, SearchRoutes.text(cart.coupon, "Name"), SearchRoutes.text(cart.coupon, "Name"), couponCode));
                }
                JsonObject coupon = new JsonObject();
                coupon.addProperty("Code", couponCode);
                coupon.addProperty("CartId", cart.id);
                json.add("Coupon", coupon);
            }
            if (cart.employee != null) {
                JsonObject employee = cart.employee.deepCopy();
                employee.addProperty("CartId", cart.id);
                json.add("Employee", employee);
            }
            double discount = cart.discount + couponDiscount;
            json.add("Items", items);
            json.add("Messages", new JsonArray());
            json.add("Gifts", gifts);
            json.add("RatesAndBenefits", rates);
            JsonObject shipping = new JsonObject();
            if (cart.address != null) shipping.add("SelectedAddress", cart.address.deepCopy());
            shipping.add("AvailableAddresses", new JsonArray());
            shipping.add("AvailableFreights", freights.deepCopy());
            shipping.add("AllFreights", freights);
            shipping.add("PickupPoints", new JsonArray());
            json.add("Shipping", shipping);
            if (cart.client != null) json.add("Client", cart.client.deepCopy());
            String token = cart.client == null ? null : SearchRoutes.text(cart.client, "Token");
            json.addProperty("Logged", token != null && !token.isEmpty());
            json.addProperty("CanEditData", true);
            json.addProperty("TotalOfProducts", round(products));
            json.addProperty("Discount", round(discount));
            json.addProperty("TotalShipping", round(cart.shipping));
            json.addProperty("Tax", round(cart.tax));
            json.addProperty("InterestValue", 0.0);
            json.addProperty("Total", round(products - discount + cart.shipping + cart.tax));
            for (Map.Entry<String, JsonElement> e : cart.extra.entrySet()) json.add(e.getKey(), e.getValue().deepCopy());
            if (checkout != null) checkout.accept(cart, json);
            return json;
        }
    }

    /** A cart line of the catalogue product ITEM names, at PRICE. */
    private static JsonObject line(Cart cart, Item item, int position, double price) {
        JsonObject product = SearchRoutes.product(backend, item.productId);
        JsonObject sku = sku(product, item.skuId);
        JsonObject seller = seller(item.productId, item.skuId, item.sellerId);
        JsonObject line = new JsonObject();
        line.addProperty("CartId", cart.id);
        line.addProperty("UniqueId", item.productId + "-" + item.skuId + "-" + item.sellerId);
        line.addProperty("Position", position);
        line.addProperty("Id", item.productId);
        line.addProperty("RealId", item.productId);
        line.addProperty("SkuId", item.skuId);
        line.addProperty("SellerId", item.sellerId);
        line.addProperty("SellerName", SearchRoutes.text(seller, "Name"));
        line.addProperty("Name", SearchRoutes.text(sku, "Name"));
        line.addProperty("SkuName", SearchRoutes.text(sku, "SkuName"));
        line.addProperty("Brand", SearchRoutes.text(product, "Brand"));
        line.addProperty("Category", SearchRoutes.text(product, "Category"));
        JsonArray categories = new JsonArray();
        String category = SearchRoutes.text(product, "Category");
        if (category != null) for (String c : category.split("/")) categories.add(c);
        line.add("Categories", categories);
        line.addProperty("Quantity", item.quantity);
        line.addProperty("Price", price);
        line.addProperty("ListPrice", seller.get("ListPrice").getAsDouble());
        JsonArray images = product.getAsJsonArray("Images");
        if (images != null && !images.isEmpty()) line.add("Image", images.get(0).deepCopy());
        line.addProperty("IsGift", false);
        line.addProperty("Selected", true);
        line.addProperty("NotRemovableFromCart", false);
        line.add("FreightIds", new JsonArray());
        line.add("Offerings", new JsonArray());
        return line;
    }

    /** A RatesAndBenefits entry; a coupon's code is kept in its parameters as the app looks it up. */
    private static JsonObject rate(String id, String name, String description, String couponCode) {
        JsonObject rate = new JsonObject();
        rate.addProperty("Id", id);
        rate.addProperty("Name", name);
        rate.addProperty("Description", description);
        JsonObject parameters = new JsonObject();
        if (couponCode != null) parameters.addProperty("couponCode@Marketing", couponCode);
        rate.add("MatchedParameters", parameters);
        return rate;
    }

    static StoreBackend.Reply reply(Cart cart) {
        // every cart reply carries the payment methods, as the checkout reads them from the cart it holds
        if (payment != null) payment.accept(cart);
        return StoreBackend.json(200, toJson(cart));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
