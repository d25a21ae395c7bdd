/*
 * Stand-in for the store backend that the app talks to, which can't be had here. It is an HTTPS
 * server on 127.0.0.1 that serves the app's endpoints from the JSON documents in
 * stubs/backend/data, with its own certificate from stubs/backend/cert.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store backend stand-in. Tests share one instance per JVM:
 * <pre>
 *   StoreBackend backend = StoreBackend.start();   // starts it, or returns the running one
 *   backend.reset();                               // data, routes and request log as in the files
 *   backend.config("accessTerms", termsObject);    // change what it serves
 *   backend.stop(); StoreBackend.start();          // "backend unreachable", then back again
 * </pre>
 * stop() and start() keep the data; only reset() goes back to the files.
 * <p>
 * System properties: {@code standin.port} (default 443), {@code standin.dir} (default
 * {@code stubs/backend}, relative to the working directory), {@code standin.verbose} (log each
 * request to stderr; on when run through {@link #main}).
 */
public final class StoreBackend {

    /** What a handler sees. The body is the whole request body as text ("" when none). */
    public record Request(String method, String path, String query, Headers headers, String body,
                          Map<String, String> params) {
        public JsonElement json() {
            return JsonParser.parseString(body.isEmpty() ? "null" : body);
        }
    }

    /** What a handler answers. */
    public record Reply(int status, String contentType, byte[] body) {}

    @FunctionalInterface
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private record Route(String method, Pattern path, List<String> names, Handler handler) {}

    public static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PARAM = Pattern.compile("\\{(\\w+)}");
    private static StoreBackend instance;

    private final Path dir = Paths.get(System.getProperty("standin.dir", "stubs/backend"));
    private final int port = Integer.getInteger("standin.port", 443);
    private final Map<String, JsonElement> docs = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final SSLContext ssl;
    private HttpsServer server;
    private ExecutorService executor;
    private volatile boolean verbose = Boolean.getBoolean("standin.verbose");

    // ---------------------------------------------------------------------------------------
    // Endpoints: one line each. "{name}" matches one path segment, read with r.params().get(name).

    private void defaultRoutes() {
        route("GET", "/", r -> json(200, new JsonObject()));   // the app's certificate check
        route("GET", "/storepreference/config", r -> json(200, doc("config")));
        route("GET", "/storepreference/theme", r -> json(200, doc("theme")));
        route("GET", "/fonts/app-font.ttf", r -> file("app-font.ttf", "font/ttf"));
        // each area's endpoints live in a file of its own
        HomeRoutes.register(this);
        SearchRoutes.register(this);
        ProductRoutes.register(this);
        CartRoutes.register(this);
        ClientRoutes.register(this);
        ContentRoutes.register(this);
        StartRoutes.register(this);
        FavoriteRoutes.register(this);
        OrderRoutes.register(this);
        ShoppingListRoutes.register(this);
        CheckoutRoutes.register(this);
        PaymentRoutes.register(this);
        SubscriptionRoutes.register(this);
    }

    // ---------------------------------------------------------------------------------------
    // Life cycle

    private StoreBackend() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("cert/server.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        reset();
    }

    private static final String SERVER_KEY = "standin.server";

    /** Starts the stand-in, or returns it when it is already running. Safe to call from any test. */
    public static synchronized StoreBackend start() {
        try {
            if (instance == null) instance = new StoreBackend();
            instance.listen();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("Store stand-in could not start: " + e, e);
        }
    }

    /** Stops listening (the app then finds the backend unreachable); start() listens again. */
    public void stop() {
        synchronized (StoreBackend.class) {
            if (server == null) return;
            server.stop(0);
            executor.shutdownNow();
            System.getProperties().remove(SERVER_KEY, server);
            server = null;
        }
    }

    public boolean isRunning() {
        synchronized (StoreBackend.class) {
            return server != null;
        }
    }

    public int port() {
        return port;
    }

    /** Bare origin to use as the app's base URL, e.g. https://127.0.0.1:8443 (no trailing slash). */
    public String origin() {
        return "https://127.0.0.1" + (port == 443 ? "" : ":" + port);
    }

    private void listen() throws IOException {
        // Each Robolectric sandbox loads its own copy of this class: the server listening now is
        // kept JVM-wide, and a copy that finds another copy's server takes the port over.
        Object current = System.getProperties().get(SERVER_KEY);
        if (server != null && current == server) return;
        if (current != null) {
            try {   // by reflection: the other copy's server class may come from another loader
                Class.forName("com.sun.net.httpserver.HttpServer", false, current.getClass().getClassLoader())
                        .getMethod("stop", int.class).invoke(current, 0);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        server = null;
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "store-standin");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", this::exchange);
        s.start();
        server = s;
        System.getProperties().put(SERVER_KEY, s);
    }

    // ---------------------------------------------------------------------------------------
    // Data and routes that tests can change

    /** Reloads every data/*.json, restores the default routes and clears the request log. */
    public synchronized void reset() {
        docs.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir.resolve("data"), "*.json")) {
            for (Path f : files) {
                try (Reader in = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                    docs.put(f.getFileName().toString().replaceFirst("\\.json$", ""), JsonParser.parseReader(in));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Store stand-in could not read " + dir.resolve("data"), e);
        }
        routes.clear();
        defaultRoutes();
        requests.clear();
    }

    /** The live document loaded from data/NAME.json (".json" may be given or left out). */
    public synchronized JsonElement data(String name) {
        JsonElement d = docs.get(name.replaceFirst("\\.json$", ""));
        if (d == null) throw new IllegalArgumentException("No data document " + name);
        return d;
    }

    /** The live document data/NAME.json, which must be a JSON object. */
    public JsonObject doc(String name) {
        return data(name).getAsJsonObject();
    }

    /** Replaces (or adds) a whole document. */
    public synchronized void put(String name, JsonElement value) {
        docs.put(name.replaceFirst("\\.json$", ""), value);
    }

    /**
     * Sets the store configuration entry KEY (a ConfigurationEnum name) in config.json's
     * "Configuration" list; value may be a JsonElement or anything Gson can write, null removes it.
     */
    public synchronized void config(String key, Object value) {
        JsonArray items = doc("config").getAsJsonArray("Configuration");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (key.equals(items.get(i).getAsJsonObject().get("Key").getAsString())) items.remove(i);
        }
        if (value == null) return;
        JsonObject item = new JsonObject();
        item.addProperty("Key", key);
        item.add("Value", value instanceof JsonElement e ? e : GSON.toJsonTree(value));
        items.add(item);
    }

    /**
     * Adds an endpoint; it takes precedence over the ones already there (same method and path),
     * until reset(). Methods are upper case; PATCH also matches a POST with
     * X-HTTP-Method-Override: PATCH.
     */
    public synchronized void route(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = PARAM.matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]*)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(0, new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /**
     * The handler that now serves METHOD on PATH (a literal path), or null; lets a route file
     * put a check in front of another file's endpoint.
     */
    public synchronized Handler handler(String method, String path) {
        for (Route route : routes) {
            if (route.method().equals(method) && route.path().matcher(path).matches()) return route.handler();
        }
        return null;
    }

    /** The requests received since the last reset(), oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------------------------------
    // Replies

    /** A JSON reply; the document is written as it is at this moment. */
    public static Reply json(int status, Object body) {
        String text;
        // the lock that guards the documents, so a test changing one never races the writer
        synchronized (instance != null ? instance : StoreBackend.class) {
            text = GSON.toJson(body instanceof JsonElement ? (JsonElement) body : GSON.toJsonTree(body));
        }
        return new Reply(status, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The backend's error reply: a MibevelError {Code, Type, Message}. */
    public static Reply error(int status, String type, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("Code", status);
        e.addProperty("Type", type);
        e.addProperty("Message", message);
        return json(status, e);
    }

    /** The bytes of data/NAME. */
    public Reply file(String name, String contentType) throws IOException {
        return new Reply(200, contentType, Files.readAllBytes(dir.resolve("data").resolve(name)));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method.equals("POST") && "PATCH".equalsIgnoreCase(override)) method = "PATCH";
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            reply = dispatch(method, path == null || path.isEmpty() ? "/" : path, query, ex.getRequestHeaders(), body);
        } catch (Exception e) {
            reply = error(500, "ServerError", "Store stand-in failed: " + e);
        }
        if (verbose) {
            System.err.println("store-standin: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply dispatch(String method, String path, String query, Headers headers, String body) throws Exception {
        Handler handler = null;
        Map<String, String> params = new LinkedHashMap<>();
        boolean pathKnown = false;
        synchronized (this) {
            for (Route route : routes) {
                Matcher m = route.path().matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method().equals(method)) continue;
                for (int i = 0; i < route.names().size(); i++) params.put(route.names().get(i), m.group(i + 1));
                handler = route.handler();
                break;
            }
        }
        Request request = new Request(method, path, query, headers, body, params);
        synchronized (this) {
            requests.add(request);
        }
        if (handler != null) return handler.handle(request);
        return pathKnown
                ? error(405, "MethodNotAllowed", method + " is not served on " + path)
                : error(404, "NotFound", "No endpoint " + method + " " + path);
    }

    /** Runs the stand-in by hand: java -cp gson.jar:classes standin.StoreBackend */
    public static void main(String[] args) {
        StoreBackend backend = start();
        backend.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Store stand-in listening on " + backend.origin() + ", data from " + backend.dir.toAbsolutePath());
    }
}
