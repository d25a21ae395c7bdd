package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in backend's endpoints for the start-up routes: sales channels, sellers by postal code, telesales, stores.
 * <p>
 * Sales channels are store configuration (keys SalesChannelConfig and SalesChannelType of
 * data/saleschannels.json, which a test puts into the config); their Host is this stand-in.
 * A company registering for a channel (POST /client/corporate/new) is kept until reset.
 * <p>
 * Seller white label (data/sellers.json): each store serves the postal codes from CepStart to
 * CepEnd; GET /cart/RangePostalCode lists the stores serving a postal code, with the address
 * PostalCodes knows, and POST /cart/setseller accepts a store (header mibevel-whitelabel-id) only
 * for a postal code it serves, but the default store (DefaultPostalCodeSellerWhiteLabel), the
 * fallback for a postal code no store serves, for any postal code.
 * <p>
 * Telesales (sellers.json TeleSales): the app logs the agent in, and then picks the seller, by
 * fetching the cart (POST /cart/get of CartRoutes) with the headers mibevel-telesale-email /
 * -password and mibevel-utm-source; this file checks them in front of that endpoint.
 * <p>
 * Stores (data/stores.json): POST /cart/getstores lists them, for the store map and its geofences.
 */
final class StartRoutes {

    private static final List<JsonObject> registrations = new ArrayList<>();

    private StartRoutes() {
    }

    static void register(StoreBackend b) {
        synchronized (registrations) {
            registrations.clear();
        }
        b.route("POST", "/client/corporate/new", r -> registerCompany(b, r));

        b.route("GET", "/cart/RangePostalCode", r -> range(b, digits(HomeRoutes.param(r.query(), "cep"))));
        b.route("POST", "/cart/setseller/{cartId}/{postalCode}", r -> setSeller(b, r));

        StoreBackend.Handler cart = b.handler("POST", "/cart/get");
        b.route("POST", "/cart/get", r -> {
            StoreBackend.Reply refused = teleSalesRefused(b, r);
            if (refused != null) return refused;
            return cart == null ? StoreBackend.error(404, "NotFound", "No endpoint POST /cart/get") : cart.handle(r);
        });

        b.route("POST", "/cart/getstores", r -> StoreBackend.json(200, b.doc("stores").getAsJsonArray("Stores")));
    }

    // ---------------------------------------------------------------------------------------
    // Sales channel

    /** Body AddRegisterClientSalesChannel {Client, Address}; the answer is the text the app shows. */
    private static StoreBackend.Reply registerCompany(StoreBackend b, StoreBackend.Request r) {
        JsonElement body = r.json();
        JsonObject client = body.isJsonObject() ? object(body.getAsJsonObject(), "Client") : null;
        JsonObject address = body.isJsonObject() ? object(body.getAsJsonObject(), "Address") : null;
        String email = client == null ? null : text(client, "Email");
        if (email == null) {
            return StoreBackend.error(400, "InvalidClient", "Informe os dados da empresa.");
        }
        for (String key : new String[]{"PostalCode", "Street", "Neighborhood", "City", "State"}) {
            if (address == null || text(address, key) == null) {
                return StoreBackend.error(400, "InvalidAddress", "Informe o endereço completo da empresa.");
            }
        }
        JsonObject channel = salesChannel(b, r.headers().getFirst("mibevel-saleschannel"));
        if (channel == null) {
            return StoreBackend.error(400, "InvalidSalesChannel", "Escolha um canal de venda.");
        }
        String channelName = channel.get("Name").getAsString();
        synchronized (registrations) {
            for (JsonObject done : registrations) {
                if (email.equalsIgnoreCase(text(done.getAsJsonObject("Client"), "Email"))
                        && channelName.equals(done.get("SalesChannel").getAsString())) {
                    return StoreBackend.error(409, "AlreadyRegistered", "Esta empresa já pediu cadastro em " + channelName + ".");
                }
            }
            JsonObject registration = body.getAsJsonObject().deepCopy();
            registration.addProperty("SalesChannel", channelName);
            registrations.add(registration);
        }
        String company = text(client, "CorporateName") != null ? text(client, "CorporateName") : email;
        return text("Recebemos o cadastro de " + company + " em " + channelName + ". Avisaremos por e-mail quando for aprovado.");
    }

    /** The channel of the configured SalesChannelType whose Channel is CODE, or null. */
    private static JsonObject salesChannel(StoreBackend b, String code) {
        if (code == null) return null;
        JsonArray items = b.doc("config").getAsJsonArray("Configuration");
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            if (!"SalesChannelType".equals(o.get("Key").getAsString()) || !o.get("Value").isJsonObject()) continue;
            for (JsonElement c : o.getAsJsonObject("Value").getAsJsonArray("SalesChannels")) {
                if (code.equals(text(c.getAsJsonObject(), "Channel"))) return c.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Seller white label

    /** RangePostalCodeSwlModel for POSTAL (digits only); ResponseMessage Code 200, 404 or 503. */
    private static StoreBackend.Reply range(StoreBackend b, String postal) {
        JsonObject reply = new JsonObject();
        reply.addProperty("PostalCode", postal);
        JsonArray stores = new JsonArray();
        if (postal.length() != 8) {
            reply.add("StoreList", stores);
            reply.add("ResponseMessage", message(404, "CEP inválido."));
            return StoreBackend.json(200, reply);
        }
        JsonObject sellers = b.doc("sellers");
        JsonObject address = object(sellers.getAsJsonObject("PostalCodes"), postal);
        for (String key : new String[]{"Street", "Neighbourhood", "City", "State"}) {
            reply.addProperty(key, address == null ? "" : text(address, key));
        }
        for (JsonElement s : sellers.getAsJsonArray("Stores")) {
            if (serves(s.getAsJsonObject(), postal)) stores.add(s.deepCopy());
        }
        reply.add("StoreList", stores);
        reply.add("ResponseMessage", stores.isEmpty()
                ? message(503, "Ainda não entregamos no CEP " + postal + ".")
                : message(200, "OK"));
        return StoreBackend.json(200, reply);
    }

    /** ResponseMessageSwlModel: the store named by mibevel-whitelabel-id for the cart and postal code. */
    private static StoreBackend.Reply setSeller(StoreBackend b, StoreBackend.Request r) {
        if (CartRoutes.existing(r.params().get("cartId")) == null) {
            return StoreBackend.error(404, "CartNotFound", "Carrinho não encontrado.");
        }
        String postal = digits(r.params().get("postalCode"));
        if (postal.length() != 8) return StoreBackend.json(200, message(404, "CEP inválido."));
        String id = r.headers().getFirst("mibevel-whitelabel-id");
        String fallback = b.doc("sellers").getAsJsonObject("DefaultPostalCodeSellerWhiteLabel").get("DefaultSellerWhiteLabelId").getAsString();
        for (JsonElement s : b.doc("sellers").getAsJsonArray("Stores")) {
            JsonObject store = s.getAsJsonObject();
            if (!store.get("IdSw").getAsString().equals(id)) continue;
            return StoreBackend.json(200, serves(store, postal) || id.equals(fallback)
                    ? message(200, "OK")
                    : message(503, store.get("StoreName").getAsString() + " não entrega no CEP " + postal + "."));
        }
        return StoreBackend.json(200, message(404, "Loja não encontrada."));
    }

    private static boolean serves(JsonObject store, String postal) {
        long cep = Long.parseLong(postal);
        return cep >= Long.parseLong(store.get("CepStart").getAsString()) && cep <= Long.parseLong(store.get("CepEnd").getAsString());
    }

    private static JsonObject message(int code, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("Code", code);
        m.addProperty("Message", text);
        return m;
    }

    // ---------------------------------------------------------------------------------------
    // Telesales

    /** An error reply when the telesale headers name no agent or no seller; null when they pass. */
    private static StoreBackend.Reply teleSalesRefused(StoreBackend b, StoreBackend.Request r) {
        String email = r.headers().getFirst("mibevel-telesale-email");
        String password = r.headers().getFirst("mibevel-telesale-password");
        String utm = r.headers().getFirst("mibevel-utm-source");
        if (email == null && password == null && utm == null) return null;
        JsonObject teleSales = b.doc("sellers").getAsJsonObject("TeleSales");
        boolean agent = false;
        for (JsonElement a : teleSales.getAsJsonArray("Agents")) {
            agent |= a.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(email)
                    && a.getAsJsonObject().get("Password").getAsString().equals(password);
        }
        if (!agent) return StoreBackend.error(401, "TeleSalesUnauthorized", "E-mail ou senha do atendente incorretos.");
        if (utm != null) {
            for (JsonElement s : teleSales.getAsJsonArray("Sellers")) {
                if (s.getAsString().equals(utm)) return null;
            }
            return StoreBackend.error(404, "SellerNotFound", "Vendedor " + utm + " não encontrado.");
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The text under KEY, or null when absent, null or blank. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static StoreBackend.Reply text(String message) {
        return new StoreBackend.Reply(200, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
