package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * The stand-in backend's endpoints for the product page: product, freight simulation, ratings,
 * related products, notify-me and SKU gifts. Products come from the catalogue (SearchRoutes,
 * data/products.json), freight rules from data/freight_simulation.json, reviews from
 * data/product_ratings.json.
 */
final class ProductRoutes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private ProductRoutes() {
    }

    static void register(StoreBackend b) {
        route(b, "GET", "/api/product/{id}", r -> product(b, r));
        route(b, "POST", "/cart/freight/simulation", r -> freight(b, r));
        route(b, "POST", "/search/related", r -> related(b, r));
        route(b, "POST", "/search/product/rating", r -> ratings(b, r));
        route(b, "POST", "/search/product/callme", r -> notifyMe(b, r));
        route(b, "POST", "/sku/gifts", r -> gifts(b, r));
    }

    /** Handlers read and change the shared documents under the backend's lock. */
    private static void route(StoreBackend b, String method, String path, StoreBackend.Handler handler) {
        b.route(method, path, r -> {
            synchronized (b) {
                return handler.handle(r);
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Catalogue

    /** The product and SKU of a SKU id, or null. */
    private static JsonObject[] sku(StoreBackend b, String skuId) {
        for (JsonObject p : SearchRoutes.catalogue(b)) {
            for (JsonElement s : p.getAsJsonArray("Skus")) {
                if (skuId != null && skuId.equals(text(s.getAsJsonObject(), "Id"))) {
                    return new JsonObject[]{p, s.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The SKU's offer of this seller (any seller when none is named), or null. */
    private static JsonObject seller(JsonObject sku, String sellerId) {
        JsonArray sellers = sku.getAsJsonArray("Sellers");
        if (sellers == null) return null;
        for (JsonElement s : sellers) {
            if (sellerId == null || sellerId.equals(text(s.getAsJsonObject(), "Id"))) return s.getAsJsonObject();
        }
        return null;
    }

    private static boolean inStock(JsonObject sku) {
        JsonArray sellers = sku.getAsJsonArray("Sellers");
        if (sellers == null) return false;
        for (JsonElement s : sellers) {
            if (s.getAsJsonObject().has("Quantity") && s.getAsJsonObject().get("Quantity").getAsInt() > 0) return true;
        }
        return false;
    }

    private static String text(JsonObject o, String key) {
        return SearchRoutes.text(o, key);
    }

    private static JsonObject body(StoreBackend.Request r) {
        JsonElement e = r.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints

    /** GET /api/product/{id}: the product of this real id. */
    private static StoreBackend.Reply product(StoreBackend b, StoreBackend.Request r) {
        JsonObject product = SearchRoutes.product(b, r.params().get("id"));
        return product == null
                ? StoreBackend.error(404, "NotFound", "Produto não encontrado")
                : StoreBackend.json(200, product);
    }

    /**
     * POST /cart/freight/simulation {Address: {PostalCode}, Products: [{SkuId, SellerId, Quantity}]}:
     * the options of the region whose range holds the postal code, priced for the items. An
     * unknown postal code, or a SKU the seller can't ship, answers 400 with the reason.
     */
    private static StoreBackend.Reply freight(StoreBackend b, StoreBackend.Request r) {
        JsonObject rules = b.doc("freight_simulation");
        JsonObject request = body(r);
        JsonObject address = request.has("Address") && request.get("Address").isJsonObject() ? request.getAsJsonObject("Address") : null;
        String postalCode = text(address, "PostalCode");
        String digits = postalCode == null ? "" : postalCode.replaceAll("[^0-9]", "");

        JsonObject region = null;
        if (digits.length() == 8) {
            for (JsonElement e : rules.getAsJsonArray("Regions")) {
                JsonObject candidate = e.getAsJsonObject();
                if (digits.compareTo(text(candidate, "From")) >= 0 && digits.compareTo(text(candidate, "To")) <= 0) {
                    region = candidate;
                    break;
                }
            }
        }
        if (region == null) return StoreBackend.error(400, "InvalidPostalCode", text(rules, "InvalidPostalCodeMessage"));

        int items = 0;
        float value = 0f;
        JsonArray products = request.has("Products") && request.get("Products").isJsonArray() ? request.getAsJsonArray("Products") : new JsonArray();
        for (JsonElement e : products) {
            JsonObject item = e.getAsJsonObject();
            JsonObject[] found = sku(b, text(item, "SkuId"));
            JsonObject offer = found == null ? null : seller(found[1], text(item, "SellerId"));
            int quantity = item.has("Quantity") ? item.get("Quantity").getAsInt() : 0;
            if (offer == null || quantity <= 0 || offer.get("Quantity").getAsInt() < quantity) {
                return StoreBackend.error(400, "Unavailable", text(rules, "UnavailableMessage"));
            }
            items += quantity;
            value += quantity * offer.get("Price").getAsFloat();
        }
        if (items == 0) return StoreBackend.error(400, "Unavailable", text(rules, "UnavailableMessage"));

        // Each option costs its base price plus a price per further item; an option with FreeFrom
        // is free from that order value on.
        JsonArray options = new JsonArray();
        for (JsonElement e : region.getAsJsonArray("Options")) {
            JsonObject rule = e.getAsJsonObject();
            float price = rule.get("Price").getAsFloat() + rule.get("PricePerExtraItem").getAsFloat() * (items - 1);
            if (rule.has("FreeFrom") && value >= rule.get("FreeFrom").getAsFloat()) price = 0f;
            JsonObject option = new JsonObject();
            option.addProperty("Id", text(rule, "Id"));
            option.addProperty("Description", text(rule, "Description"));
            option.addProperty("Type", rule.get("Type").getAsInt());
            option.addProperty("Price", Math.round(price * 100) / 100f);
            option.addProperty("FinalShippingEstimateInMinutes", rule.get("Days").getAsInt() * 24 * 60);
            options.add(option);
        }
        return StoreBackend.json(200, options);
    }

    /**
     * POST /search/related {ProductId}: the other products of the same category, in catalogue
     * order.
     */
    private static StoreBackend.Reply related(StoreBackend b, StoreBackend.Request r) {
        JsonObject request = body(r);
        JsonObject product = SearchRoutes.product(b, text(request, "ProductId"));
        if (product == null) return StoreBackend.error(404, "NotFound", "Produto não encontrado");

        JsonArray related = new JsonArray();
        String category = text(product, "Category");
        for (JsonObject other : SearchRoutes.catalogue(b)) {
            if (other != product && category != null && category.equals(text(other, "Category"))) related.add(other);
        }
        JsonObject result = new JsonObject();
        result.addProperty("Size", related.size());
        result.addProperty("Offset", 0);
        result.addProperty("Total", related.size());
        result.add("Products", related);
        result.addProperty("HasFacet", false);
        return StoreBackend.json(200, result);
    }

    /**
     * POST /search/product/rating {Id, Page}: one page of the product's reviews, newest first as
     * stored; a page past the end is empty.
     */
    private static StoreBackend.Reply ratings(StoreBackend b, StoreBackend.Request r) {
        JsonObject request = body(r);
        JsonObject doc = b.doc("product_ratings");
        int pageSize = doc.get("PageSize").getAsInt();
        int page = request.has("Page") ? request.get("Page").getAsInt() : 0;
        String id = text(request, "Id");
        JsonArray all = id != null && doc.getAsJsonObject("Ratings").has(id)
                ? doc.getAsJsonObject("Ratings").getAsJsonArray(id) : new JsonArray();

        JsonArray reply = new JsonArray();
        for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++) reply.add(all.get(i));
        return StoreBackend.json(200, reply);
    }

    /**
     * POST /search/product/callme {Email, SkuId}: records the request (document "notify_me") when
     * the email is valid and the SKU exists and is out of stock.
     */
    private static StoreBackend.Reply notifyMe(StoreBackend b, StoreBackend.Request r) {
        JsonObject request = body(r);
        String email = text(request, "Email");
        JsonObject[] found = sku(b, text(request, "SkuId"));
        if (email == null || !EMAIL.matcher(email).matches()) return StoreBackend.error(400, "InvalidEmail", "E-mail inválido");
        if (found == null) return StoreBackend.error(404, "NotFound", "Produto não encontrado");
        if (inStock(found[1])) return StoreBackend.error(400, "Available", "Este produto está disponível");

        JsonArray requests;
        try {
            requests = b.data("notify_me").getAsJsonArray();
        } catch (IllegalArgumentException none) {
            requests = new JsonArray();
            b.put("notify_me", requests);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("Email", email);
        entry.addProperty("SkuId", text(found[1], "Id"));
        requests.add(entry);
        return StoreBackend.json(200, new JsonObject());
    }

    /** POST /sku/gifts {Id, Quantity, SellerId}: the gifts given with the SKU (the SKU's "Gifts"). */
    private static StoreBackend.Reply gifts(StoreBackend b, StoreBackend.Request r) {
        JsonObject[] found = sku(b, text(body(r), "Id"));
        if (found == null) return StoreBackend.error(404, "NotFound", "Produto não encontrado");
        JsonElement gifts = found[1].get("Gifts");
        return StoreBackend.json(200, gifts != null && gifts.isJsonArray() ? gifts : new JsonArray());
    }
}
