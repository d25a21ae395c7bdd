package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in backend's endpoints for the client's shopping lists.
 * <p>
 * The lists are data/shopping_lists.json ({"ShoppingLists": [list]}), kept live: each a
 * ShoppingList {Id, Name, Products: [ProductInCart]} plus the Email of the client who owns it,
 * which replies leave out. Every call is a POST of GenericParameters {ClientToken, Id, Name,
 * Product, Quantity}; the ClientToken names the client (401 when no client has it) and Id one of
 * its lists (404 otherwise). Getall and Delete answer a ShoppingListResult {ShoppingLists},
 * Detail, Create and RemoveProduct the list, AddProduct all the client's lists. A product is a
 * catalogue product (SearchRoutes) by its ProductKey and SkuId, once per list.
 */
final class ShoppingListRoutes {

    private ShoppingListRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("POST", "/shoppinglist/Getall", r -> call(b, r, (email, body) -> all(b, email)));
        b.route("POST", "/shoppinglist/Detail", r -> call(b, r, (email, body) -> {
            JsonObject list = find(b, email, SearchRoutes.text(body, "Id"));
            return list == null ? notFound() : StoreBackend.json(200, view(list));
        }));
        b.route("POST", "/shoppinglist/Create", r -> call(b, r, (email, body) -> create(b, email, body)));
        b.route("POST", "/shoppinglist/Delete", r -> call(b, r, (email, body) -> {
            JsonObject list = find(b, email, SearchRoutes.text(body, "Id"));
            if (list == null) return notFound();
            lists(b).remove(list);
            return all(b, email);
        }));
        b.route("POST", "/shoppinglist/AddProduct", r -> call(b, r, (email, body) -> addProduct(b, email, body)));
        b.route("POST", "/shoppinglist/RemoveProduct", r -> call(b, r, (email, body) -> {
            JsonObject list = find(b, email, SearchRoutes.text(body, "Id"));
            if (list == null) return notFound();
            JsonObject product = body.has("Product") && body.get("Product").isJsonObject() ? body.getAsJsonObject("Product") : new JsonObject();
            JsonObject line = line(list, SearchRoutes.text(product, "ProductKey"), SearchRoutes.text(product, "SkuId"));
            if (line != null) list.getAsJsonArray("Products").remove(line);
            return StoreBackend.json(200, view(list));
        }));
    }

    private interface Call {
        StoreBackend.Reply handle(String email, JsonObject body);
    }

    /** Runs CALL for the client whose token the body carries, under the documents' lock. */
    private static StoreBackend.Reply call(StoreBackend b, StoreBackend.Request r, Call call) {
        JsonElement json = r.json();
        JsonObject body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        synchronized (b) {
            String email = OrderRoutes.email(b, SearchRoutes.text(body, "ClientToken"));
            if (email == null) return StoreBackend.error(401, "InvalidToken", "Sua sessão expirou. Entre novamente.");
            return call.handle(email, body);
        }
    }

    private static StoreBackend.Reply all(StoreBackend b, String email) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : lists(b)) {
            if (email.equalsIgnoreCase(SearchRoutes.text(e.getAsJsonObject(), "Email"))) mine.add(view(e.getAsJsonObject()));
        }
        JsonObject result = new JsonObject();
        result.add("ShoppingLists", mine);
        return StoreBackend.json(200, result);
    }

    private static StoreBackend.Reply create(StoreBackend b, String email, JsonObject body) {
        String name = SearchRoutes.text(body, "Name");
        if (name == null || name.isBlank()) return StoreBackend.error(400, "InvalidName", "Informe o nome da lista.");
        int last = 0;
        for (JsonElement e : lists(b)) last = Math.max(last, Integer.parseInt(SearchRoutes.text(e.getAsJsonObject(), "Id")));
        JsonObject list = new JsonObject();
        list.addProperty("Id", String.valueOf(last + 1));
        list.addProperty("Name", name.trim());
        list.addProperty("Email", email);
        list.add("Products", new JsonArray());
        lists(b).add(list);
        return StoreBackend.json(200, view(list));
    }

    private static StoreBackend.Reply addProduct(StoreBackend b, String email, JsonObject body) {
        JsonObject list = find(b, email, SearchRoutes.text(body, "Id"));
        if (list == null) return notFound();
        JsonObject product = body.has("Product") && body.get("Product").isJsonObject() ? body.getAsJsonObject("Product") : null;
        String key = SearchRoutes.text(product, "ProductKey");
        String sku = SearchRoutes.text(product, "SkuId");
        if (!sold(b, key, sku)) return StoreBackend.error(400, "ProductNotFound", "Produto não encontrado.");
        if (line(list, key, sku) == null) list.getAsJsonArray("Products").add(product.deepCopy());
        JsonArray mine = new JsonArray();
        for (JsonElement e : lists(b)) {
            if (email.equalsIgnoreCase(SearchRoutes.text(e.getAsJsonObject(), "Email"))) mine.add(view(e.getAsJsonObject()));
        }
        return StoreBackend.json(200, mine);
    }

    /** Whether the catalogue has the product KEY with the SKU SKU. */
    private static boolean sold(StoreBackend b, String key, String sku) {
        JsonObject p = SearchRoutes.product(b, key);
        if (p == null || sku == null) return false;
        for (JsonElement s : p.getAsJsonArray("Skus")) if (sku.equals(SearchRoutes.text(s.getAsJsonObject(), "Id"))) return true;
        return false;
    }

    private static JsonObject line(JsonObject list, String key, String sku) {
        for (JsonElement e : list.getAsJsonArray("Products")) {
            JsonObject p = e.getAsJsonObject();
            if (key != null && key.equals(SearchRoutes.text(p, "ProductKey")) && sku != null && sku.equals(SearchRoutes.text(p, "SkuId"))) return p;
        }
        return null;
    }

    private static JsonArray lists(StoreBackend b) {
        return b.doc("shopping_lists").getAsJsonArray("ShoppingLists");
    }

    private static JsonObject find(StoreBackend b, String email, String id) {
        for (JsonElement e : lists(b)) {
            JsonObject list = e.getAsJsonObject();
            if (id != null && id.equals(SearchRoutes.text(list, "Id")) && email.equalsIgnoreCase(SearchRoutes.text(list, "Email"))) return list;
        }
        return null;
    }

    /** The list as the app reads it: without its owner. */
    private static JsonObject view(JsonObject list) {
        JsonObject v = list.deepCopy();
        v.remove("Email");
        return v;
    }

    private static StoreBackend.Reply notFound() {
        return StoreBackend.error(404, "ShoppingListNotFound", "Lista não encontrada.");
    }
}
