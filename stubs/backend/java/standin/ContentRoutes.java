package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * The stand-in backend's endpoints for brands, albums, pushes and the other content pages.
 * <p>
 * Brands come from data/brands.json (a list of brands with their page fields); a brand's products
 * are the catalogue's products of that brand (data/products.json). Albums come from
 * data/albums.json ({"Albums": [...]}, each with its Images). Bug reports received are kept in
 * the document "bugreports" until the backend is reset. (Push events go to HomeRoutes' setevent.)
 */
final class ContentRoutes {

    /** Albums per page of /eventalbums; its pages count from 0, as the lookbook starts. */
    static final int ALBUMS_PER_PAGE = 10;
    /** Photos per page of /eventalbum/{id}; its pages count from 0, as the album screen starts. */
    static final int PHOTOS_PER_PAGE = 5;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private ContentRoutes() {
    }

    static void register(StoreBackend b) {
        route(b, "GET", "/Search/BrandList", r -> brandList(b, r));
        route(b, "GET", "/Search/BrandList/{id}", r -> brand(b, r.params().get("id")));
        route(b, "GET", "/api/catalog_system/pub/products/search/{brand}", r -> brandProducts(b, r));
        route(b, "GET", "/eventalbums", r -> albums(b, r));
        route(b, "GET", "/eventalbum/{id}", r -> album(b, r));
        route(b, "POST", "/bugreport", r -> bugReport(b, r));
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
    // Brands (read by Retrofit/Moshi: the keys are the models' field names)

    private static JsonArray brands(StoreBackend b) {
        return b.data("brands").getAsJsonArray();
    }

    /** Every brand, active or not (the app keeps the active ones); only spotlighted ones on request. */
    private static StoreBackend.Reply brandList(StoreBackend b, StoreBackend.Request r) {
        boolean onlySpotlights = "true".equalsIgnoreCase(HomeRoutes.param(r.query(), "onlySpotlights"));
        JsonArray list = new JsonArray();
        for (JsonElement e : brands(b)) {
            JsonObject brand = e.getAsJsonObject();
            if (onlySpotlights && !flag(brand, "IsSpotlight")) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Active", "IsSpotlight", "ImageUrl"}) item.add(key, brand.get(key));
            list.add(item);
        }
        return StoreBackend.json(200, list);
    }

    private static JsonObject brandById(StoreBackend b, String id) {
        for (JsonElement e : brands(b)) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static StoreBackend.Reply brand(StoreBackend b, String id) {
        JsonObject brand = brandById(b, id);
        if (brand == null) return StoreBackend.error(404, "NotFound", "No brand " + id);
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"Id", "Name", "Active", "Title", "MetaTagDescription", "ImageURL"}) detail.add(key, brand.get(key));
        return StoreBackend.json(200, detail);
    }

    /** The catalogue's products of the brand named in the path (map=b), in the catalogue's shape. */
    private static StoreBackend.Reply brandProducts(StoreBackend b, StoreBackend.Request r) {
        if (!"b".equals(HomeRoutes.param(r.query(), "map"))) {
            return StoreBackend.error(400, "BadRequest", "Only map=b (brand) is served");
        }
        String name = URLDecoder.decode(r.params().get("brand").replace("+", "%2B"), StandardCharsets.UTF_8);
        JsonObject brand = null;
        for (JsonElement e : brands(b)) {
            if (name.equalsIgnoreCase(SearchRoutes.text(e.getAsJsonObject(), "Name"))) brand = e.getAsJsonObject();
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : SearchRoutes.catalogue(b)) {
            if (!name.equalsIgnoreCase(SearchRoutes.text(p, "Brand"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("productId", Integer.parseInt(SearchRoutes.text(p, "RealId")));
            item.addProperty("productName", SearchRoutes.text(p, "Name"));
            item.addProperty("brand", SearchRoutes.text(p, "Brand"));
            if (brand != null) {
                item.add("brandId", brand.get("Id"));
                item.add("brandImageUrl", brand.get("ImageUrl"));
            }
            item.addProperty("productTitle", SearchRoutes.text(p, "Name"));
            item.addProperty("metaTagDescription", SearchRoutes.text(p, "Description"));
            JsonArray items = new JsonArray();
            for (JsonElement s : p.getAsJsonArray("Skus")) {
                JsonObject sku = s.getAsJsonObject();
                JsonObject it = new JsonObject();
                it.addProperty("itemId", Integer.parseInt(SearchRoutes.text(sku, "Id")));
                it.addProperty("name", SearchRoutes.text(sku, "SkuName"));
                it.addProperty("nameComplete", SearchRoutes.text(sku, "Name"));
                JsonArray images = new JsonArray();
                JsonArray from = sku.getAsJsonArray("Images");
                if (from == null || from.isEmpty()) from = p.getAsJsonArray("Images");
                for (JsonElement image : from) {
                    JsonObject url = new JsonObject();
                    url.addProperty("imageUrl", SearchRoutes.text(image.getAsJsonObject(), "ImageUrl"));
                    images.add(url);
                }
                it.add("images", images);
                items.add(it);
            }
            item.add("items", items);
            list.add(item);
        }
        return StoreBackend.json(200, list);
    }

    // ---------------------------------------------------------------------------------------
    // Albums (AlbumResult / AlbumItem / AlbumPhoto)

    private static JsonArray albumList(StoreBackend b) {
        return b.doc("albums").getAsJsonArray("Albums");
    }

    /** An album without its photos, with TotalImages counted. */
    private static JsonObject albumHead(JsonObject album) {
        JsonObject head = album.deepCopy();
        JsonArray images = head.has("Images") ? head.remove("Images").getAsJsonArray() : new JsonArray();
        head.addProperty("TotalImages", images.size());
        return head;
    }

    /** The albums of a type, by their Ordenation, a page at a time (pages from 0). */
    private static StoreBackend.Reply albums(StoreBackend b, StoreBackend.Request r) {
        String type = HomeRoutes.param(r.query(), "type");
        int page = number(HomeRoutes.param(r.query(), "page"), 0);
        if (type == null) return StoreBackend.error(400, "BadRequest", "type is required");
        if (page < 0) return StoreBackend.error(400, "BadRequest", "Pages start at 0");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : albumList(b)) {
            if (type.equals(SearchRoutes.text(e.getAsJsonObject(), "Type"))) found.add(e.getAsJsonObject());
        }
        found.sort(java.util.Comparator.comparingInt(a -> SearchRoutes.integer(a, "Ordenation", 0)));
        JsonArray result = new JsonArray();
        for (int i = page * ALBUMS_PER_PAGE; i < Math.min(found.size(), (page + 1) * ALBUMS_PER_PAGE); i++) {
            result.add(albumHead(found.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("CurrentPage", page);
        reply.addProperty("TotalPages", (found.size() + ALBUMS_PER_PAGE - 1) / ALBUMS_PER_PAGE);
        reply.addProperty("TotalItems", found.size());
        reply.add("Result", result);
        return StoreBackend.json(200, reply);
    }

    /** An album with one page of its photos (pages from 0) and the count of all of them. */
    private static StoreBackend.Reply album(StoreBackend b, StoreBackend.Request r) {
        String id = r.params().get("id");
        int page = number(HomeRoutes.param(r.query(), "page"), 0);
        for (JsonElement e : albumList(b)) {
            JsonObject album = e.getAsJsonObject();
            if (!id.equals(SearchRoutes.text(album, "Id"))) continue;
            if (!flag(album, "Enable")) break;
            JsonArray all = album.has("Images") ? album.getAsJsonArray("Images") : new JsonArray();
            JsonObject reply = albumHead(album);
            JsonArray images = new JsonArray();
            for (int i = Math.max(page, 0) * PHOTOS_PER_PAGE; i < Math.min(all.size(), (page + 1) * PHOTOS_PER_PAGE); i++) {
                images.add(all.get(i));
            }
            reply.add("Images", images);
            return StoreBackend.json(200, reply);
        }
        return StoreBackend.error(404, "NotFound", "No album " + id);
    }

    // ---------------------------------------------------------------------------------------
    // Bug reports (BugReport -> ReturnMessage)

    private static StoreBackend.Reply bugReport(StoreBackend b, StoreBackend.Request r) {
        JsonElement body = r.json();
        JsonObject report = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String email = SearchRoutes.text(report, "Email");
        String message = SearchRoutes.text(report, "Message");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return StoreBackend.error(400, "InvalidEmail", "Informe um e-mail válido.");
        }
        if (message == null || message.isBlank()) {
            return StoreBackend.error(400, "EmptyMessage", "Descreva o problema encontrado.");
        }
        log(b, "bugreports").add(report);
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        reply.addProperty("Message", "Relato recebido.");
        return StoreBackend.json(200, reply);
    }

    // ---------------------------------------------------------------------------------------

    /** The list document NAME, made empty the first time (reset() drops it again). */
    static JsonArray log(StoreBackend b, String name) {
        try {
            return b.data(name).getAsJsonArray();
        } catch (IllegalArgumentException none) {
            JsonArray list = new JsonArray();
            b.put(name, list);
            return list;
        }
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
