package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in backend's endpoints for search, categories and facets.
 * <p>
 * The catalogue is data/products.json ({"Products": [Product]}); collections are
 * data/collections.json ({"Collections": [{"Id", "Name", "ProductIds"}]}); the category tree is
 * data/categories.json (a CategoryTree); the popular terms data/popular.json ({"Terms": [String]}).
 * POST /search/criteria takes a SearchCriteria and filters the catalogue by:
 * <ul>
 *   <li>Query: every word appears in the product's name, brand, category or SKU names;</li>
 *   <li>EAN: a SKU's EAN; ProductId: the product's Id or RealId;</li>
 *   <li>ApiQuery, "path?map=kinds": each path segment is read by the kind at its place in map
 *       (c category level, b brand, productClusterIds collection id, ft term; no map: categories),
 *       e.g. "eletronicos/celulares?map=c,c", "Nova?map=b", "140?map=productClusterIds".
 *       Segments compare without case, accents, spaces or dashes.</li>
 *   <li>FacetItems: each item's Link is such a query; items of one Type are alternatives, Types
 *       all apply.</li>
 * </ul>
 * POST /search/getfacets answers the facets of the criteria's products: a single-choice
 * "Categoria" (Type 2, a subcategory each) and a multiple-choice "Marca" (Type 7).
 * OrderBy: OrderByPriceASC, OrderByPriceDESC, OrderByNameASC, OrderByNameDESC,
 * OrderByBestDiscountDESC; anything else keeps the catalogue order (a collection's own order).
 * Pages by Offset (default 0) and Size (default 20).
 */
final class SearchRoutes {

    static final int DEFAULT_SIZE = 20;

    private SearchRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("POST", "/search/criteria", r -> {
            JsonElement body = r.json();
            if (!body.isJsonObject()) return StoreBackend.error(400, "BadRequest", "A SearchCriteria is required");
            return StoreBackend.json(200, search(b, body.getAsJsonObject()));
        });
        b.route("POST", "/search/getfacets", r -> {
            JsonElement body = r.json();
            if (!body.isJsonObject()) return StoreBackend.error(400, "BadRequest", "A SearchCriteria is required");
            return StoreBackend.json(200, facets(hits(b, body.getAsJsonObject())));
        });
        b.route("GET", "/search/popular", r -> StoreBackend.json(200, b.doc("popular").getAsJsonArray("Terms")));
        b.route("GET", "/storepreference/categorytree", r -> StoreBackend.json(200, b.doc("categories")));
    }

    /** The catalogue's products, live (changes made through the backend's documents show). */
    static List<JsonObject> catalogue(StoreBackend b) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement p : b.doc("products").getAsJsonArray("Products")) products.add(p.getAsJsonObject());
        return products;
    }

    /** The product whose Id or RealId is ID, or null. */
    static JsonObject product(StoreBackend b, String id) {
        for (JsonObject p : catalogue(b)) {
            if (id != null && (id.equals(text(p, "Id")) || id.equals(text(p, "RealId")))) return p;
        }
        return null;
    }

    /** A SearchResult {Size, Offset, Total, ApiQuery, Products, Terms, HasFacet} for the criteria. */
    static JsonObject search(StoreBackend b, JsonObject criteria) {
        String query = text(criteria, "Query");
        String apiQuery = text(criteria, "ApiQuery");
        List<JsonObject> hits = hits(b, criteria);
        hits.removeIf(p -> !facetsMatch(criteria, p));
        sort(hits, text(criteria, "OrderBy"));

        int offset = Math.max(0, integer(criteria, "Offset", 0));
        int size = integer(criteria, "Size", DEFAULT_SIZE);
        if (size <= 0) size = DEFAULT_SIZE;
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + size); i++) page.add(hits.get(i).deepCopy());

        JsonObject result = new JsonObject();
        result.addProperty("Size", size);
        result.addProperty("Offset", offset);
        result.addProperty("Total", hits.size());
        result.addProperty("ApiQuery", apiQuery);
        result.add("Products", page);
        JsonArray terms = new JsonArray();
        if (!isEmpty(query)) for (String w : words(query)) terms.add(w);
        result.add("Terms", terms);
        // every product has a category and a brand to filter by
        result.addProperty("HasFacet", !hits.isEmpty());
        return result;
    }

    /** The products the criteria's query, ids and ApiQuery select (facets aside), in their order. */
    private static List<JsonObject> hits(StoreBackend b, JsonObject criteria) {
        String query = text(criteria, "Query");
        String productId = text(criteria, "ProductId");
        String ean = text(criteria, "EAN");
        ApiQuery api = ApiQuery.parse(text(criteria, "ApiQuery"));
        List<String> collection = api.collection == null ? null : collectionProducts(b, api.collection);

        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : catalogue(b)) {
            if (!isEmpty(query) && !hasWords(p, query)) continue;
            if (!isEmpty(productId) && !productId.equals(text(p, "Id")) && !productId.equals(text(p, "RealId"))) continue;
            if (!isEmpty(ean) && !hasEan(p, ean)) continue;
            if (!api.matches(p)) continue;
            if (collection != null && !collection.contains(text(p, "Id"))) continue;
            hits.add(p);
        }
        // a collection keeps its own order until another is asked for
        if (collection != null) hits.sort(Comparator.comparingInt(p -> collection.indexOf(text(p, "Id"))));
        return hits;
    }

    /** Whether P passes the criteria's FacetItems: one item of each Type it names. */
    private static boolean facetsMatch(JsonObject criteria, JsonObject p) {
        JsonElement items = criteria.get("FacetItems");
        if (items == null || !items.isJsonArray()) return true;
        Map<Integer, Boolean> byType = new LinkedHashMap<>();
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            int type = integer(item, "Type", 0);
            boolean match = ApiQuery.parse(text(item, "Link")).matches(p);
            byType.merge(type, match, Boolean::logicalOr);
        }
        return !byType.containsValue(false);
    }

    /** The facets of HITS: their subcategories and their brands, each with its product count. */
    private static JsonArray facets(List<JsonObject> hits) {
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        Map<String, JsonObject> brands = new LinkedHashMap<>();
        for (JsonObject p : hits) {
            String category = text(p, "Category");
            if (category != null) {
                String[] levels = category.split("/");
                StringBuilder link = new StringBuilder();
                for (String level : levels) link.append(link.length() == 0 ? "" : "/").append(slug(level));
                link.append("?map=c").append(",c".repeat(levels.length - 1));
                count(categories, levels[levels.length - 1], link.toString(), Facet.CATEGORY_LEVEL_2);
            }
            String brand = text(p, "Brand");
            if (brand != null) count(brands, brand, slug(brand) + "?map=b", Facet.BRAND);
        }
        JsonArray facets = new JsonArray();
        if (!categories.isEmpty()) facets.add(facet("Categoria", Facet.CATEGORY_LEVEL_2, false, categories));
        if (!brands.isEmpty()) facets.add(facet("Marca", Facet.BRAND, true, brands));
        return facets;
    }

    private static void count(Map<String, JsonObject> items, String name, String link, int type) {
        JsonObject item = items.computeIfAbsent(link, l -> {
            JsonObject i = new JsonObject();
            i.addProperty("Name", name);
            i.addProperty("Link", l);
            i.addProperty("Quantity", 0);
            i.addProperty("Type", type);
            return i;
        });
        item.addProperty("Quantity", item.get("Quantity").getAsInt() + 1);
    }

    private static JsonObject facet(String name, int type, boolean multiselector, Map<String, JsonObject> items) {
        JsonObject facet = new JsonObject();
        facet.addProperty("Name", name);
        facet.addProperty("Type", type);
        facet.addProperty("Multiselector", multiselector);
        JsonArray list = new JsonArray();
        items.values().forEach(list::add);
        facet.add("FacetItems", list);
        return facet;
    }

    /** The app's Facet.Type values that these facets use. */
    private static final class Facet {
        static final int CATEGORY_LEVEL_2 = 2;
        static final int BRAND = 7;
    }

    private static List<String> collectionProducts(StoreBackend b, String id) {
        List<String> ids = new ArrayList<>();
        try {
            for (JsonElement c : b.doc("collections").getAsJsonArray("Collections")) {
                JsonObject collection = c.getAsJsonObject();
                if (!id.equals(text(collection, "Id"))) continue;
                for (JsonElement p : collection.getAsJsonArray("ProductIds")) ids.add(p.getAsString());
            }
        } catch (IllegalArgumentException noCollections) {
            // no collections document: the collection is empty
        }
        return ids;
    }

    private static void sort(List<JsonObject> hits, String orderBy) {
        if (orderBy == null) return;
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> seller(p, "Price"));
        Comparator<JsonObject> byName = Comparator.comparing(p -> normalize(text(p, "Name")));
        switch (orderBy) {
            case "OrderByPriceASC" -> hits.sort(byPrice);
            case "OrderByPriceDESC" -> hits.sort(byPrice.reversed());
            case "OrderByNameASC" -> hits.sort(byName);
            case "OrderByNameDESC" -> hits.sort(byName.reversed());
            case "OrderByBestDiscountDESC" -> hits.sort(Comparator.comparingDouble(
                    (JsonObject p) -> seller(p, "ListPrice") - seller(p, "Price")).reversed());
            default -> { }
        }
    }

    /** The first SKU's first seller's KEY (Price, ListPrice). */
    static double seller(JsonObject product, String key) {
        JsonObject sku = product.getAsJsonArray("Skus").get(0).getAsJsonObject();
        return sku.getAsJsonArray("Sellers").get(0).getAsJsonObject().get(key).getAsDouble();
    }

    private static boolean hasWords(JsonObject p, String query) {
        StringBuilder all = new StringBuilder();
        all.append(text(p, "Name")).append(' ').append(text(p, "Brand")).append(' ').append(text(p, "Category"));
        for (JsonElement sku : p.getAsJsonArray("Skus")) all.append(' ').append(text(sku.getAsJsonObject(), "Name"));
        String haystack = normalize(all.toString());
        for (String w : words(query)) if (!haystack.contains(w)) return false;
        return true;
    }

    private static boolean hasEan(JsonObject p, String ean) {
        for (JsonElement sku : p.getAsJsonArray("Skus")) if (ean.equals(text(sku.getAsJsonObject(), "EAN"))) return true;
        return false;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : normalize(text).split("[^a-z0-9]+")) if (!w.isEmpty()) words.add(w);
        return words;
    }

    /** Lower case without accents: "Eletrônicos" gives "eletronicos". */
    static String normalize(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** As normalize, also without spaces and dashes, to compare URL segments with names. */
    static String slug(String s) {
        return normalize(s).replaceAll("[\\s\\-_]+", "");
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String key, int otherwise) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A catalogue query such as "eletronicos/celulares?map=c,c" read into what it filters by. */
    private static final class ApiQuery {
        final List<String> categories = new ArrayList<>();
        final List<String> brands = new ArrayList<>();
        final List<String> terms = new ArrayList<>();
        String collection;

        static ApiQuery parse(String apiQuery) {
            ApiQuery q = new ApiQuery();
            if (apiQuery == null || apiQuery.isEmpty()) return q;
            int mark = apiQuery.indexOf('?');
            String path = mark < 0 ? apiQuery : apiQuery.substring(0, mark);
            List<String> kinds = new ArrayList<>();
            // deep links may append a bare "?map" after their own query, so only a map with a value counts
            if (mark >= 0) {
                for (String param : apiQuery.substring(mark + 1).split("[?&]")) {
                    if (param.startsWith("map=") && param.length() > 4 && kinds.isEmpty()) {
                        kinds.addAll(Arrays.asList(param.substring(4).split(",")));
                    }
                }
            }
            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            for (int i = 0; i < segments.size(); i++) {
                String kind = i < kinds.size() ? kinds.get(i) : "c";
                switch (kind) {
                    case "b" -> q.brands.add(slug(segments.get(i)));
                    case "productClusterIds" -> q.collection = segments.get(i);
                    case "ft" -> q.terms.add(segments.get(i));
                    default -> q.categories.add(slug(segments.get(i)));
                }
            }
            return q;
        }

        boolean matches(JsonObject p) {
            if (!brands.isEmpty() && !brands.contains(slug(text(p, "Brand")))) return false;
            for (String t : terms) if (!hasWords(p, t)) return false;
            if (!categories.isEmpty()) {
                String[] levels = text(p, "Category") == null ? new String[0] : text(p, "Category").split("/");
                if (levels.length < categories.size()) return false;
                for (int i = 0; i < categories.size(); i++) if (!categories.get(i).equals(slug(levels[i]))) return false;
            }
            return true;
        }
    }
}
