package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The stand-in backend's endpoints for login, registration, passwords, account confirmation and the client's data.
 * <p>
 * The clients are data/clients.json ({"Clients": [client], "PostalCodes": [address]}), kept live:
 * a client is a ClientData object plus its Password, Addresses (ClientAddress objects), Blocked
 * (the account must be unlocked by PIN before it joins a cart) and what this stand-in adds as it
 * works: the Token issued at the first login, and the Pin last "e-mailed" to the client, which
 * tests read from the document as a user reads the e-mail. Replies never carry the private keys.
 * <p>
 * Rules: a login needs the right password; an account that is not Validated gets a PIN and no
 * token until /auth/ValidateClient takes that PIN (without a PIN only when the store config has no
 * hasPinConfirmation and a password is set there). /client/new checks the e-mail, the CPF and that
 * the e-mail is new. A social sign-in (/auth/externallogin) whose e-mail belongs to an account not
 * yet linked to it gets a PIN, and the link is made when that PIN is validated. A blocked client
 * is refused by /cart/client/add (403) until the PIN goes to the same cart.
 * <p>
 * /auth/sendpin answers a plain text that the app shows as it comes. /client/address/getbypostalcode
 * looks the code up in PostalCodes. /cart/client/add and /cart/client/remove (registered by
 * CartRoutes) put the client, with its Token, on the cart or take it off.
 */
final class ClientRoutes {

    /** Keys of a client kept by the stand-in only. */
    private static final Set<String> PRIVATE = Set.of("Password", "Pin", "Blocked", "Addresses",
            "PendingFacebookId", "PendingGoogleId", "UnlockCart");
    /** Keys a client may change (registration, profile edit, checkout profile). */
    private static final String[] EDITABLE = {"FirstName", "LastName", "Birthdate", "Phone", "Document",
            "DocumentType", "Gender", "IsCorporate", "CNPJ", "CorporateDocument", "CorporateName", "TradeName",
            "StateInscription"};
    private static final String[] ADDRESS = {"AddressName", "AddressType", "PostalCode", "City", "Name",
            "ReceiverName", "State", "Country", "Street", "Number", "Neighborhood", "Complement", "Reference",
            "RegionId", "GeoCoordinates"};
    private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final SecureRandom RANDOM = new SecureRandom();

    private ClientRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("POST", "/auth/login", r -> login(b, body(r)));
        b.route("POST", "/auth/sendpin", r -> sendPin(b, body(r)));
        b.route("POST", "/auth/ValidateClient", r -> validate(b, body(r)));
        b.route("POST", "/auth/forgetpassword", r -> newPassword(b, body(r)));
        b.route("POST", "/auth/externallogin", r -> externalLogin(b, body(r)));
        b.route("POST", "/client/new", r -> newClient(b, body(r)));
        b.route("POST", "/client/get", r -> {
            synchronized (b) {
                JsonObject c = byToken(b, text(body(r), "Token"));
                return c == null ? expired() : StoreBackend.json(200, view(c));
            }
        });
        b.route("POST", "/client/update", r -> update(b, body(r)));
        b.route("POST", "/client/address/get", r -> {
            synchronized (b) {
                String token = text(body(r), "Token");
                JsonObject c = byToken(b, token);
                if (c == null) return expired();
                JsonArray list = new JsonArray();
                for (JsonElement a : addresses(c)) list.add(address(a.getAsJsonObject(), token));
                return StoreBackend.json(200, list);
            }
        });
        b.route("POST", "/client/address/getbypostalcode", r -> byPostalCode(b, body(r)));
        b.route("POST", "/client/address/new", r -> saveAddress(b, body(r), true));
        b.route("POST", "/client/address/update", r -> saveAddress(b, body(r), false));
        b.route("POST", "/client/address/delete", r -> deleteAddress(b, body(r)));
    }

    // ---------------------------------------------------------------------------------------
    // Login, PINs, passwords

    private static StoreBackend.Reply login(StoreBackend b, JsonObject body) {
        synchronized (b) {
            JsonObject c = byEmail(b, text(body, "Email"));
            String password = text(body, "Password");
            if (c == null || password == null || !password.equals(text(c, "Password"))) {
                return StoreBackend.error(401, "InvalidCredentials", "E-mail ou senha inválidos.");
            }
            if (!validated(c)) {
                // not confirmed yet: a PIN goes to the e-mail and the app asks for it
                newPin(c);
                return StoreBackend.json(200, view(c));
            }
            return StoreBackend.json(200, view(signIn(c)));
        }
    }

    private static StoreBackend.Reply sendPin(StoreBackend b, JsonObject body) {
        synchronized (b) {
            JsonObject c = byEmail(b, text(body, "Email"));
            if (c == null) c = byToken(b, text(body, "Token"));
            if (c == null) return StoreBackend.error(404, "ClientNotFound", "Não encontramos uma conta com este e-mail.");
            newPin(c);
            return text("Enviamos um código para " + text(c, "Email") + ".");
        }
    }

    private static StoreBackend.Reply validate(StoreBackend b, JsonObject body) {
        synchronized (b) {
            JsonObject c = byEmail(b, text(body, "Email"));
            if (c == null) return StoreBackend.error(404, "ClientNotFound", "Não encontramos uma conta com este e-mail.");
            String pin = text(body, "Pin");
            String password = text(body, "Password");
            if (pin != null) {
                if (!pin.equals(text(c, "Pin"))) return StoreBackend.error(400, "InvalidPin", "Código inválido.");
            } else if (validated(c) || password == null || config(b, "hasPinConfirmation")) {
                return StoreBackend.error(400, "InvalidPin", "Informe o código enviado para seu e-mail.");
            }
            c.remove("Pin");
            c.addProperty("Validated", true);
            if (password != null) c.addProperty("Password", password);
            for (String id : new String[]{"FacebookId", "GoogleId"}) {
                JsonElement pending = c.remove("Pending" + id);
                if (pending != null) c.add(id, pending);
            }
            return StoreBackend.json(200, view(signIn(c)));
        }
    }

    /** Forgotten or changed password: the PIN e-mailed proves the e-mail is the client's. */
    private static StoreBackend.Reply newPassword(StoreBackend b, JsonObject body) {
        synchronized (b) {
            JsonObject c = byEmail(b, text(body, "Email"));
            if (c == null) return StoreBackend.error(404, "ClientNotFound", "Não encontramos uma conta com este e-mail.");
            String pin = text(body, "Pin");
            if (pin == null || !pin.equals(text(c, "Pin"))) return StoreBackend.error(400, "InvalidPin", "Código inválido.");
            String password = text(body, "Password");
            if (password == null) return StoreBackend.error(400, "InvalidPassword", "Informe a nova senha.");
            c.remove("Pin");
            c.addProperty("Password", password);
            c.addProperty("Validated", true);
            return StoreBackend.json(200, view(signIn(c)));
        }
    }

    private static StoreBackend.Reply externalLogin(StoreBackend b, JsonObject body) {
        String key = text(body, "FacebookId") != null ? "FacebookId" : text(body, "GoogleId") != null ? "GoogleId" : null;
        if (key == null) return StoreBackend.error(400, "BadRequest", "FacebookId or GoogleId is required");
        String id = text(body, key);
        synchronized (b) {
            String token = text(body, "Token");
            if (token != null) {
                // a signed-in client links the account to itself
                JsonObject c = byToken(b, token);
                if (c == null) return expired();
                c.addProperty(key, id);
                return StoreBackend.json(200, view(c));
            }
            for (JsonElement e : clients(b)) {
                if (id.equals(text(e.getAsJsonObject(), key))) return StoreBackend.json(200, view(signIn(e.getAsJsonObject())));
            }
            String email = text(body, "Email");
            if (email == null || !EMAIL.matcher(email).matches()) return StoreBackend.error(400, "InvalidEmail", "E-mail inválido.");
            JsonObject c = byEmail(b, email);
            if (c != null) {
                // the e-mail's account is not linked yet: its owner confirms by PIN
                c.addProperty("Pending" + key, id);
                newPin(c);
                JsonObject pending = view(c);
                pending.remove("Token");
                pending.addProperty("Validated", false);
                return StoreBackend.json(200, pending);
            }
            c = new JsonObject();
            c.addProperty("Email", email);
            copy(body, c, EDITABLE);
            c.addProperty(key, id);
            c.addProperty("Validated", true);
            c.addProperty("Blocked", false);
            c.add("Addresses", new JsonArray());
            clients(b).add(c);
            return StoreBackend.json(200, view(signIn(c)));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Registration and the client's data

    private static StoreBackend.Reply newClient(StoreBackend b, JsonObject body) {
        String email = text(body, "Email");
        if (email == null || !EMAIL.matcher(email).matches()) return StoreBackend.error(400, "InvalidEmail", "E-mail inválido.");
        if (text(body, "FirstName") == null) return StoreBackend.error(400, "InvalidName", "Informe o nome.");
        StoreBackend.Reply bad = checkDocument(body);
        if (bad != null) return bad;
        synchronized (b) {
            if (byEmail(b, email) != null) return StoreBackend.error(400, "ClientExists", "Já existe uma conta com este e-mail.");
            JsonObject c = new JsonObject();
            c.addProperty("Email", email);
            copy(body, c, EDITABLE);
            c.addProperty("Validated", false);
            c.addProperty("Blocked", false);
            c.add("Addresses", new JsonArray());
            clients(b).add(c);
            // the new account is confirmed with the PIN e-mailed now
            newPin(c);
            return StoreBackend.json(200, view(c));
        }
    }

    private static StoreBackend.Reply update(StoreBackend b, JsonObject body) {
        StoreBackend.Reply bad = checkDocument(body);
        if (bad != null) return bad;
        synchronized (b) {
            JsonObject c = byToken(b, text(body, "Token"));
            if (c == null) return expired();
            copy(body, c, EDITABLE);
            return StoreBackend.json(200, view(c));
        }
    }

    private static StoreBackend.Reply checkDocument(JsonObject body) {
        String document = text(body, "Document");
        if (document != null && !cpf(document.replaceAll("\\D", ""))) {
            return StoreBackend.error(400, "InvalidDocument", "CPF inválido.");
        }
        return null;
    }

    /** A CPF: 11 digits, not all the same, whose last two are its check digits. */
    static boolean cpf(String digits) {
        if (!digits.matches("\\d{11}") || digits.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += (digits.charAt(i) - '0') * (n + 1 - i);
            int check = sum * 10 % 11 % 10;
            if (check != digits.charAt(n) - '0') return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Addresses

    private static StoreBackend.Reply byPostalCode(StoreBackend b, JsonObject body) {
        String code = text(body, "PostalCode");
        String digits = code == null ? "" : code.replaceAll("\\D", "");
        synchronized (b) {
            for (JsonElement e : b.doc("clients").getAsJsonArray("PostalCodes")) {
                if (digits.equals(text(e.getAsJsonObject(), "PostalCode"))) {
                    JsonObject found = e.getAsJsonObject().deepCopy();
                    found.addProperty("Country", "BRA");
                    return StoreBackend.json(200, found);
                }
            }
        }
        // an unknown postal code: no street or city, which the app shows as "address not found"
        JsonObject none = new JsonObject();
        none.addProperty("PostalCode", digits);
        none.addProperty("City", "");
        return StoreBackend.json(200, none);
    }

    private static StoreBackend.Reply saveAddress(StoreBackend b, JsonObject body, boolean isNew) {
        for (String key : new String[]{"PostalCode", "Street", "Number", "City", "State"}) {
            if (text(body, key) == null) return StoreBackend.error(400, "InvalidAddress", "Endereço incompleto: " + key);
        }
        synchronized (b) {
            String token = text(body, "ClientToken");
            JsonObject c = byToken(b, token);
            if (c == null) return expired();
            JsonObject a;
            if (isNew) {
                int last = 0;
                for (JsonElement e : addresses(c)) last = Math.max(last, Integer.parseInt(text(e.getAsJsonObject(), "AddressId")));
                a = new JsonObject();
                a.addProperty("AddressId", String.valueOf(last + 1));
                addresses(c).add(a);
            } else {
                a = findAddress(c, text(body, "AddressId"));
                if (a == null) return StoreBackend.error(404, "AddressNotFound", "Endereço não encontrado.");
                for (String key : ADDRESS) a.remove(key);
            }
            copy(body, a, ADDRESS);
            return StoreBackend.json(200, address(a, token));
        }
    }

    private static StoreBackend.Reply deleteAddress(StoreBackend b, JsonObject body) {
        synchronized (b) {
            JsonObject c = byToken(b, text(body, "ClientToken"));
            if (c == null) return expired();
            JsonObject a = findAddress(c, text(body, "AddressId"));
            if (a == null) return StoreBackend.error(404, "AddressNotFound", "Endereço não encontrado.");
            addresses(c).remove(a);
            // a JSON text: the app reads this answer with Gson (the PIN answers are shown as they come)
            return StoreBackend.json(200, new JsonPrimitive("Endereço removido."));
        }
    }

    private static JsonArray addresses(JsonObject client) {
        if (!client.has("Addresses")) client.add("Addresses", new JsonArray());
        return client.getAsJsonArray("Addresses");
    }

    private static JsonObject findAddress(JsonObject client, String id) {
        for (JsonElement e : addresses(client)) {
            if (id != null && id.equals(text(e.getAsJsonObject(), "AddressId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** An address as the app reads it: with its Id and the client's token. */
    private static JsonObject address(JsonObject stored, String token) {
        JsonObject a = stored.deepCopy();
        a.addProperty("Id", text(stored, "AddressId"));
        a.addProperty("ClientToken", token);
        return a;
    }

    // ---------------------------------------------------------------------------------------
    // The client in the cart (routes registered by CartRoutes)

    /** POST /cart/client/add, an AddClient {CartId, Token, Email, Pin, NewClient}. */
    static StoreBackend.Reply addToCart(StoreBackend b, StoreBackend.Request r) {
        JsonObject body = body(r);
        String cartId = text(body, "CartId");
        JsonObject attached;
        synchronized (b) {
            JsonObject c = null;
            String token = text(body, "Token");
            String pin = text(body, "Pin");
            if (token != null) {
                c = byToken(b, token);
                if (c == null) return expired();
                if (c.has("Blocked") && c.get("Blocked").getAsBoolean()) {
                    // unlocked when the PIN e-mailed comes back for this cart
                    c.addProperty("UnlockCart", cartId == null ? "" : cartId);
                    return StoreBackend.error(403, "BlockedClient", "Sua conta está bloqueada. Confirme o código enviado para seu e-mail.");
                }
            } else if (pin != null) {
                for (JsonElement e : clients(b)) {
                    if (cartId != null && cartId.equals(text(e.getAsJsonObject(), "UnlockCart"))) c = e.getAsJsonObject();
                }
                if (c == null || !pin.equals(text(c, "Pin"))) return StoreBackend.error(400, "InvalidPin", "Código inválido.");
                c.remove("Pin");
                c.remove("UnlockCart");
                c.addProperty("Blocked", false);
            }
            JsonObject changes = body.has("NewClient") && body.get("NewClient").isJsonObject() ? body.getAsJsonObject("NewClient") : null;
            if (c != null) {
                if (changes != null) copy(changes, c, EDITABLE);
                attached = view(c);
            } else if (text(body, "Email") != null) {
                // a client who has not signed in: the data given, without a token (not logged)
                attached = changes == null ? new JsonObject() : changes.deepCopy();
                for (String key : PRIVATE) attached.remove(key);
                attached.remove("Token");
                attached.addProperty("Email", text(body, "Email"));
            } else {
                return StoreBackend.error(400, "BadRequest", "Token, Pin or Email is required");
            }
        }
        CartRoutes.Cart cart = CartRoutes.cart(cartId);
        cart.client = attached;
        return CartRoutes.reply(cart);
    }

    /** POST /cart/client/remove, the Cart. */
    static StoreBackend.Reply removeFromCart(StoreBackend.Request r) {
        CartRoutes.Cart cart = CartRoutes.cart(text(body(r), "Id"));
        cart.client = null;
        return CartRoutes.reply(cart);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static JsonArray clients(StoreBackend b) {
        return b.doc("clients").getAsJsonArray("Clients");
    }

    private static JsonObject byEmail(StoreBackend b, String email) {
        if (email == null) return null;
        for (JsonElement e : clients(b)) {
            if (email.trim().equalsIgnoreCase(text(e.getAsJsonObject(), "Email"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byToken(StoreBackend b, String token) {
        if (token == null) return null;
        for (JsonElement e : clients(b)) {
            if (token.equals(text(e.getAsJsonObject(), "Token"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean validated(JsonObject c) {
        return !c.has("Validated") || c.get("Validated").getAsBoolean();
    }

    /** The client's token, issued at its first sign-in. */
    private static JsonObject signIn(JsonObject c) {
        if (text(c, "Token") == null) c.addProperty("Token", UUID.randomUUID().toString());
        return c;
    }

    private static void newPin(JsonObject c) {
        c.addProperty("Pin", String.format("%06d", RANDOM.nextInt(1_000_000)));
    }

    /** The client as the app gets it: a ClientData without the stand-in's private keys. */
    private static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        for (String key : PRIVATE) v.remove(key);
        return v;
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            JsonElement value = from.get(key);
            if (value != null && !value.isJsonNull()) to.add(key, value.deepCopy());
        }
    }

    private static boolean config(StoreBackend b, String key) {
        for (JsonElement e : b.doc("config").getAsJsonArray("Configuration")) {
            JsonObject item = e.getAsJsonObject();
            if (key.equals(text(item, "Key"))) {
                JsonElement value = item.get("Value");
                return value.isJsonPrimitive() && (value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : "true".equalsIgnoreCase(value.getAsString()));
            }
        }
        return false;
    }

    private static StoreBackend.Reply expired() {
        return StoreBackend.error(401, "InvalidToken", "Sua sessão expirou. Entre novamente.");
    }

    private static StoreBackend.Reply text(String message) {
        return new StoreBackend.Reply(200, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject body(StoreBackend.Request r) {
        JsonElement body = r.json();
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** The text under KEY, or null when absent, null or blank. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }
}
