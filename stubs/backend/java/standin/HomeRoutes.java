package standin;

import com.google.gson.JsonObject;

/**
 * The stand-in backend's endpoints for home, custom pages and the store preference endpoints beside them.
 * <p>
 * GET /storepreference/home serves data/home.json; with ?id=N it serves data/home-N.json (404 when
 * there is none). Images the documents name are served from data/img.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("GET", "/storepreference/home", r -> {
            String id = param(r.query(), "id");
            String name = id == null ? "home" : "home-" + id;
            try {
                return StoreBackend.json(200, b.doc(name));
            } catch (IllegalArgumentException none) {
                return StoreBackend.error(404, "NotFound", "No home " + id);
            }
        });
        b.route("GET", "/img/{name}", r -> {
            String name = r.params().get("name");
            if (!name.matches("[\\w.-]+\\.png")) return StoreBackend.error(404, "NotFound", "No image " + name);
            try {
                return b.file("img/" + name, "image/png");
            } catch (java.nio.file.NoSuchFileException none) {
                return StoreBackend.error(404, "NotFound", "No image " + name);
            }
        });
        // banner clicks and push events (SetEvent {Id, Type}): the app ignores the answer
        b.route("POST", "/storepreference/setevent", r -> StoreBackend.json(200, new JsonObject()));
        // device registration (advertising id, push id): the app ignores the answer
        b.route("POST", "/client/adddevice", r -> StoreBackend.json(200, r.json()));
    }

    static String param(String query, String key) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return pair.substring(eq + 1);
        }
        return null;
    }
}
