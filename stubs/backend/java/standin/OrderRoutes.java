/*
 * Serves a client's order list, one order's detail, a bank-slip link and the slip's PDF, all read
 * from the orders document while holding a lock on the backend object, the same lock PaymentRoutes
 * holds when it appends orders. The list finds the client's e-mail by matching ClientToken in the
 * clients document, keeps the orders whose Cart.Client.Email matches it ignoring case, and sorts
 * them by CreateDate text, newest first. With PAGE_SIZE 10, Page 2 gives items 10 to 19. The link
 * route writes PdfUrl into the order object that find returns. The PDF route builds a one-page
 * file by hand, counting each object's byte offset for the cross-reference table, and does this
 * after the lock is released.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in backend's endpoints for the client's orders and their bank slips.
 * <p>
 * The orders are data/orders.json ({"Orders": [Order]}), kept live: each entry is an Order as
 * /client/orders/detail answers it, whose Cart.Client.Email names the client who placed it.
 * Checkout appends the orders it places there.
 * <p>
 * POST /client/orders {ClientToken, Page} answers the client's orders, newest first, PAGE_SIZE a
 * page (Page from 1; past the last page an empty list). POST /client/orders/detail {OrderId} answers
 * that order. POST /cart/generatebankslip {OrderId} gives a bank-slip order (a PaymentData of Type
 * 4) its PdfUrl, a PDF this stand-in writes from the order.
 */
final class OrderRoutes {

    static final int PAGE_SIZE = 10;
    private static final int BANK_SLIP = 4;

    private OrderRoutes() {
    }

    static void register(StoreBackend b) {
        b.route("POST", "/client/orders", r -> list(b, body(r)));
        b.route("POST", "/client/orders/detail", r -> {
            synchronized (b) {
                JsonObject order = find(b, SearchRoutes.text(body(r), "OrderId"));
                return order == null ? notFound() : StoreBackend.json(200, order);
            }
        });
        b.route("POST", "/cart/generatebankslip", r -> bankSlip(b, body(r)));
        b.route("GET", "/orders/bankslip/{file}", r -> pdf(b, r.params().get("file")));
    }

    private static StoreBackend.Reply list(StoreBackend b, JsonObject body) {
        synchronized (b) {
            String email = email(b, SearchRoutes.text(body, "ClientToken"));
            if (email == null) return StoreBackend.error(401, "InvalidToken", "Sua sessão expirou. Entre novamente.");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : orders(b)) {
                JsonObject order = e.getAsJsonObject();
                if (email.equalsIgnoreCase(owner(order))) mine.add(order);
            }
            // ISO dates sort as text
            mine.sort(Comparator.comparing((JsonObject o) -> String.valueOf(SearchRoutes.text(o, "CreateDate"))).reversed());
            int page = Math.max(1, SearchRoutes.integer(body, "Page", 1));
            JsonArray reply = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) reply.add(mine.get(i));
            return StoreBackend.json(200, reply);
        }
    }

    private static StoreBackend.Reply bankSlip(StoreBackend b, JsonObject body) {
        synchronized (b) {
            JsonObject order = find(b, SearchRoutes.text(body, "OrderId"));
            if (order == null) return notFound();
            JsonObject slip = slip(order);
            if (slip == null) return StoreBackend.error(400, "NoBankSlip", "Este pedido não foi pago com boleto.");
            slip.addProperty("PdfUrl", b.origin() + "/orders/bankslip/" + SearchRoutes.text(order, "OrderId") + ".pdf");
            return StoreBackend.json(200, order);
        }
    }

    /** A one-page PDF with the slip's order, total and code. */
    private static StoreBackend.Reply pdf(StoreBackend b, String file) {
        String text;
        synchronized (b) {
            JsonObject order = file.endsWith(".pdf") ? find(b, file.substring(0, file.length() - 4)) : null;
            JsonObject slip = order == null ? null : slip(order);
            if (slip == null) return notFound();
            text = "Boleto do pedido " + SearchRoutes.text(order, "OrderId") + " - R$ " + order.get("Total").getAsString()
                    + " - " + SearchRoutes.text(slip, "BankSlipCode");
        }
        String content = "BT /F1 12 Tf 40 780 Td (" + text.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new StoreBackend.Reply(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    static JsonArray orders(StoreBackend b) {
        return b.doc("orders").getAsJsonArray("Orders");
    }

    private static JsonObject find(StoreBackend b, String id) {
        for (JsonElement e : orders(b)) {
            if (id != null && id.equals(SearchRoutes.text(e.getAsJsonObject(), "OrderId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject slip(JsonObject order) {
        JsonArray payments = order.has("PaymentData") && order.get("PaymentData").isJsonArray() ? order.getAsJsonArray("PaymentData") : new JsonArray();
        for (JsonElement p : payments) {
            if (SearchRoutes.integer(p.getAsJsonObject(), "Type", 0) == BANK_SLIP) return p.getAsJsonObject();
        }
        return null;
    }

    private static String owner(JsonObject order) {
        JsonElement cart = order.get("Cart");
        JsonElement client = cart != null && cart.isJsonObject() ? cart.getAsJsonObject().get("Client") : null;
        return client != null && client.isJsonObject() ? SearchRoutes.text(client.getAsJsonObject(), "Email") : null;
    }

    /** The e-mail of the client whose login token this is, or null. */
    static String email(StoreBackend b, String token) {
        if (token == null) return null;
        for (JsonElement e : b.doc("clients").getAsJsonArray("Clients")) {
            if (token.equals(SearchRoutes.text(e.getAsJsonObject(), "Token"))) return SearchRoutes.text(e.getAsJsonObject(), "Email");
        }
        return null;
    }

    private static StoreBackend.Reply notFound() {
        return StoreBackend.error(404, "OrderNotFound", "Pedido não encontrado.");
    }

    private static JsonObject body(StoreBackend.Request r) {
        JsonElement body = r.json();
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }
}
