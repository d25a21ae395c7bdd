package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in backend's endpoints for favourite products.
 * <p>
 * The favourites are data/favorites.json ({"Favorites": [Favorite]}), kept live: each a Favorite
 * {DeviceId, RealProductId, Id, Platform} of a catalogue product (SearchRoutes), owned by the
 * device that sent the header mibevel-device-id. GET /favorites answers the device's favourites;
 * GET /favorites/products/?Size=&Offset= pages their products, newest first, as a SearchResult;
 * POST /favorites/add (a Favorite) and DELETE /favorites/remove/?RealProductId= answer a
 * ReturnMessage {Success, Message}: adding a product the catalogue lacks does not succeed, adding
 * twice or removing what is not there changes nothing.
 */
final class FavoriteRoutes {

    private FavoriteRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("GET", "/favorites", r -> {
            String device = device(r);
            if (device == null) return noDevice();
            synchronized (b) {
                JsonArray mine = new JsonArray();
                for (JsonElement f : favorites(b)) if (device.equals(SearchRoutes.text(f.getAsJsonObject(), "DeviceId"))) mine.add(f);
                return StoreBackend.json(200, mine);
            }
        });
        b.route("GET", "/favorites/products/", r -> products(b, r));
        b.route("POST", "/favorites/add", r -> add(b, r));
        b.route("DELETE", "/favorites/remove/", r -> remove(b, r));
    }

    private static StoreBackend.Reply products(StoreBackend b, StoreBackend.Request r) {
        String device = device(r);
        if (device == null) return noDevice();
        int size = number(HomeRoutes.param(r.query(), "Size"), SearchRoutes.DEFAULT_SIZE);
        int offset = Math.max(0, number(HomeRoutes.param(r.query(), "Offset"), 0));
        if (size <= 0) size = SearchRoutes.DEFAULT_SIZE;
        synchronized (b) {
            JsonArray all = new JsonArray();
            JsonArray list = favorites(b);
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject f = list.get(i).getAsJsonObject();
                if (!device.equals(SearchRoutes.text(f, "DeviceId"))) continue;
                JsonObject product = SearchRoutes.product(b, SearchRoutes.text(f, "RealProductId"));
                if (product != null) all.add(withImageTags(product.deepCopy()));
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + size); i++) page.add(all.get(i));
            JsonObject result = new JsonObject();
            result.addProperty("Size", size);
            result.addProperty("Offset", offset);
            result.addProperty("Total", all.size());
            result.add("Products", page);
            result.addProperty("HasFacet", false);
            return StoreBackend.json(200, result);
        }
    }

    /** The favourites page sizes its images from ImageTag, the URL template the app fills. */
    private static JsonObject withImageTags(JsonObject product) {
        JsonArray images = new JsonArray();
        if (product.has("Images")) images.addAll(product.getAsJsonArray("Images"));
        for (JsonElement skus : product.has("Skus") ? product.getAsJsonArray("Skus") : new JsonArray()) {
            JsonObject sku = skus.getAsJsonObject();
            if (sku.has("Images")) images.addAll(sku.getAsJsonArray("Images"));
        }
        for (JsonElement e : images) {
            JsonObject image = e.getAsJsonObject();
            if (SearchRoutes.text(image, "ImageTag") == null) image.add("ImageTag", image.get("ImageUrl"));
        }
        return product;
    }

    private static StoreBackend.Reply add(StoreBackend b, StoreBackend.Request r) {
        String device = device(r);
        if (device == null) return noDevice();
        JsonElement body = r.json();
        String id = body.isJsonObject() ? SearchRoutes.text(body.getAsJsonObject(), "RealProductId") : null;
        synchronized (b) {
            if (id == null || SearchRoutes.product(b, id) == null) return message(false, "Produto não encontrado.");
            if (find(b, device, id) == null) {
                int last = 0;
                for (JsonElement f : favorites(b)) last = Math.max(last, SearchRoutes.integer(f.getAsJsonObject(), "Id", 0));
                JsonObject favorite = new JsonObject();
                favorite.addProperty("DeviceId", device);
                favorite.addProperty("RealProductId", id);
                favorite.addProperty("Id", last + 1);
                favorite.addProperty("Platform", SearchRoutes.integer(body.getAsJsonObject(), "Platform", 2));
                favorites(b).add(favorite);
            }
            return message(true, "Produto adicionado aos favoritos.");
        }
    }

    private static StoreBackend.Reply remove(StoreBackend b, StoreBackend.Request r) {
        String device = device(r);
        if (device == null) return noDevice();
        String id = HomeRoutes.param(r.query(), "RealProductId");
        synchronized (b) {
            JsonObject favorite = find(b, device, id);
            if (favorite != null) favorites(b).remove(favorite);
            return message(true, "Produto removido dos favoritos.");
        }
    }

    private static JsonArray favorites(StoreBackend b) {
        return b.doc("favorites").getAsJsonArray("Favorites");
    }

    private static JsonObject find(StoreBackend b, String device, String id) {
        for (JsonElement e : favorites(b)) {
            JsonObject f = e.getAsJsonObject();
            if (device.equals(SearchRoutes.text(f, "DeviceId")) && id != null && id.equals(SearchRoutes.text(f, "RealProductId"))) return f;
        }
        return null;
    }

    private static String device(StoreBackend.Request r) {
        String id = r.headers().getFirst("mibevel-device-id");
        return id == null || id.isEmpty() ? null : id;
    }

    private static StoreBackend.Reply noDevice() {
        return StoreBackend.error(400, "BadRequest", "The header mibevel-device-id is required");
    }

    private static StoreBackend.Reply message(boolean success, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", success);
        reply.addProperty("Message", text);
        return StoreBackend.json(200, reply);
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
