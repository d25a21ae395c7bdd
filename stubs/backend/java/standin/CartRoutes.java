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
 * catalogue on every reply. Replies have the shape of provider/model/Cart.java: a client attached
 * to the cart is echoed as Client with Logged true. Other route files reach a cart through
 * {@link #cart(String)}, keep what they add in {@link Cart#extra} (merged into the reply), and
 * answer with {@link #reply(Cart)}.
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

        Item(String productId, String skuId, String sellerId, int quantity) {
            this.productId = productId;
            this.skuId = skuId;
            this.sellerId = sellerId;
            this.quantity = quantity;
        }
    }

    private static StoreBackend backend;
    private static final Map<String, Cart> carts = new LinkedHashMap<>();

    private CartRoutes() {
    }

    static void register(StoreBackend b) {
        synchronized (carts) {
            backend = b;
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
    }

    /** The cart with this id; a missing or unknown id gets a new cart (under that id when given). */
    static Cart cart(String id) {
        synchronized (carts) {
            String key = id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
            return carts.computeIfAbsent(key, Cart::new);
        }
    }

    /** The cart with this id, or null when the stand-in has none. */
    static Cart existing(String id) {
        synchronized (carts) {
            return id == null ? null : carts.get(id);
        }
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
        synchronized (carts) {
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
        synchronized (carts) {
            JsonObject json = new JsonObject();
            json.addProperty("Id", cart.id);
            JsonArray items = new JsonArray();
            double products = 0;
            for (int position = 0; position < cart.items.size(); position++) {
                Item item = cart.items.get(position);
                JsonObject product = SearchRoutes.product(backend, item.productId);
                JsonObject sku = sku(product, item.skuId);
                JsonObject seller = seller(item.productId, item.skuId, item.sellerId);
                double price = seller.get("Price").getAsDouble();
                products += price * item.quantity;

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
                items.add(line);
            }
            json.add("Items", items);
            json.add("Messages", new JsonArray());
            json.add("Gifts", new JsonArray());
            json.add("RatesAndBenefits", new JsonArray());
            JsonObject shipping = new JsonObject();
            shipping.add("AvailableAddresses", new JsonArray());
            shipping.add("AvailableFreights", new JsonArray());
            shipping.add("AllFreights", new JsonArray());
            shipping.add("PickupPoints", new JsonArray());
            json.add("Shipping", shipping);
            if (cart.client != null) json.add("Client", cart.client.deepCopy());
            String token = cart.client == null ? null : SearchRoutes.text(cart.client, "Token");
            json.addProperty("Logged", token != null && !token.isEmpty());
            json.addProperty("CanEditData", true);
            json.addProperty("TotalOfProducts", round(products));
            json.addProperty("Discount", round(cart.discount));
            json.addProperty("TotalShipping", round(cart.shipping));
            json.addProperty("Tax", round(cart.tax));
            json.addProperty("InterestValue", 0.0);
            json.addProperty("Total", round(products - cart.discount + cart.shipping + cart.tax));
            for (Map.Entry<String, JsonElement> e : cart.extra.entrySet()) json.add(e.getKey(), e.getValue().deepCopy());
            return json;
        }
    }

    static StoreBackend.Reply reply(Cart cart) {
        return StoreBackend.json(200, toJson(cart));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
