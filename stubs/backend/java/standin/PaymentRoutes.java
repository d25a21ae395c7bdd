package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * The stand-in backend's endpoints for paying a cart and placing its order: payment methods, gift
 * cards, the order itself and the PIX / AME status polls.
 * <p>
 * The methods a cart offers come from data/payments.json; what the client chose is kept in the
 * cart's Payment (Cart.extra), whose installments are recomputed from the amount due on every
 * change. A placed order is appended to the "orders" document (OrderRoutes, which also serves its
 * bank slip), its Cart naming the client; its Status is the payment's state ("payment-pending",
 * "payment-approved" or "canceled") that the PIX / AME polls read. Its subscribed lines start
 * subscriptions (SubscriptionRoutes).
 */
final class PaymentRoutes {

    private static final double EPSILON = 0.005;

    private PaymentRoutes() {
    }

    static void register(StoreBackend b) {
        // a cart with items is offered the payment methods in every reply
        CartRoutes.payment = cart -> {
            synchronized (b) {
                offer(b, cart);
            }
        };
        b.route("POST", "/cart/payment/set", r -> setPayment(b, r));
        b.route("POST", "/cart/placeorder", r -> placeOrder(b, r));
        b.route("GET", "/cart/payment/pixstatus/{transaction}/{payment}", r -> pixStatus(b, r.params().get("transaction")));
        b.route("GET", "/cart/payment/pixstatus/{transaction}/{payment}/{merchant}", r -> pixStatus(b, r.params().get("transaction")));
        b.route("GET", "/cart/payment/ameDigitalStatus/{orderId}", r -> status(order(b, r.params().get("orderId"))));
    }

    // ---------------------------------------------------------------------------------------
    // Payment

    /** PaymentRequest {CartId, Payments: [{MethodId, Installment, Value}], GiftCards: [{RedemptionCode}]}. */
    private static StoreBackend.Reply setPayment(StoreBackend b, StoreBackend.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        CartRoutes.Cart cart = CartRoutes.existing(SearchRoutes.text(body, "CartId"));
        if (cart == null || cart.items.isEmpty()) return StoreBackend.error(400, "EmptyCart", "Seu carrinho está vazio.");
        synchronized (b) {
            double total = total(cart);
            // gift cards first: they lower what the payments must cover
            JsonArray giftCards = new JsonArray();
            double covered = 0;
            for (JsonElement e : array(body, "GiftCards")) {
                String code = SearchRoutes.text(e.getAsJsonObject(), "RedemptionCode");
                if (code == null || code.isEmpty()) continue;
                JsonObject known = find(data(b).getAsJsonArray("GiftCards"), "RedemptionCode", code);
                if (known == null) return StoreBackend.error(400, "InvalidGiftCard", "Vale-presente " + code + " inválido.");
                JsonObject card = known.deepCopy();
                double used = Math.min(card.get("Balance").getAsDouble(), total - covered);
                card.addProperty("Value", round(used));
                card.addProperty("InUse", true);
                giftCards.add(card);
                covered += used;
            }
            double due = round(total - covered);
            JsonArray chosen = array(body, "Payments");
            JsonArray selected = new JsonArray();
            double paid = 0;
            for (JsonElement e : chosen) {
                JsonObject p = e.getAsJsonObject();
                JsonObject method = method(b, cart, SearchRoutes.text(p, "MethodId"));
                if (method == null) return StoreBackend.error(400, "InvalidPayment", "Forma de pagamento indisponível.");
                int count = Math.max(1, SearchRoutes.integer(p, "Installment", 1));
                // one method pays what is due; several split it by the values given
                double value = chosen.size() == 1 ? due : round(p.get("Value").getAsDouble());
                if (count > maxInstallments(b, find(data(b).getAsJsonArray("PaymentMethods"), "Id", method.get("Id").getAsString()), value)) {
                    return StoreBackend.error(400, "InvalidInstallment", "Parcelamento indisponível para " + SearchRoutes.text(method, "Name") + ".");
                }
                if (method.get("Type").getAsInt() == 13 && value > credit(b, cart) + EPSILON) {
                    return StoreBackend.error(400, "InsufficientCredit", "Crédito insuficiente.");
                }
                JsonObject s = method.deepCopy();
                s.add("SelectedInstallment", installment(count, value));
                selected.add(s);
                paid += value;
            }
            if (paid > due + EPSILON) return StoreBackend.error(400, "InvalidPayment", "O valor dos pagamentos passa do total da compra.");
            JsonObject payment = payment(cart);
            payment.add("GiftCards", giftCards);
            payment.add("SelectedPaymentMethods", selected);
            offer(b, cart);
        }
        return CartRoutes.reply(cart);
    }

    /** Puts in the cart's Payment the methods it can use now, with installments of what is due. */
    private static void offer(StoreBackend b, CartRoutes.Cart cart) {
        if (cart.items.isEmpty()) {
            cart.extra.remove("Payment");
            return;
        }
        JsonObject payment = payment(cart);
        double due = total(cart);
        for (JsonElement g : payment.getAsJsonArray("GiftCards")) due -= g.getAsJsonObject().get("Value").getAsDouble();
        JsonObject byType = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : data(b).getAsJsonArray("PaymentMethods")) {
            JsonObject method = available(b, cart, e.getAsJsonObject(), due);
            if (method == null) continue;
            String type = method.get("Type").getAsString();
            if (!byType.has(type)) {
                byType.add(type, new JsonArray());
                JsonObject group = new JsonObject();
                group.addProperty("PaymentType", method.get("Type").getAsInt());
                group.addProperty("PaymentOrder", list.size());
                group.add("AvailablePaymentList", byType.get(type));
                list.add(group);
            }
            byType.getAsJsonArray(type).add(method);
        }
        payment.add("AvailablePaymentMethods", byType);
        payment.add("AvailablePaymentMethodList", list);
        payment.addProperty("isFree", total(cart) < EPSILON);
    }

    /** The method as the cart offers it (with its installments), or null when the cart can't use it. */
    private static JsonObject available(StoreBackend b, CartRoutes.Cart cart, JsonObject method, double due) {
        JsonObject m = method.deepCopy();
        int type = m.get("Type").getAsInt();
        if (type == 13) {
            double credit = credit(b, cart);
            if (credit <= 0) return null;
            m.addProperty("AvailableCredit", credit);
        }
        JsonArray installments = new JsonArray();
        for (int count = 1; count <= maxInstallments(b, m, due); count++) installments.add(installment(count, due));
        m.add("AvailableInstallments", installments);
        m.remove("MaxInstallments");
        m.remove("TransparentCheckout");
        return m;
    }

    private static int maxInstallments(StoreBackend b, JsonObject method, double value) {
        int max = SearchRoutes.integer(method, "MaxInstallments", 1);
        double min = data(b).get("MinInstallmentValue").getAsDouble();
        return Math.max(1, Math.min(max, (int) Math.floor(value / min + EPSILON)));
    }

    private static JsonObject installment(int count, double total) {
        JsonObject i = new JsonObject();
        i.addProperty("Count", count);
        i.addProperty("Value", round(total / count));
        i.addProperty("Total", round(total));
        i.addProperty("Rate", 0.0);
        return i;
    }

    /** The method of this id that the cart offers now, or null. */
    private static JsonObject method(StoreBackend b, CartRoutes.Cart cart, String id) {
        offer(b, cart);
        for (var group : payment(cart).getAsJsonObject("AvailablePaymentMethods").entrySet()) {
            JsonObject m = find(group.getValue().getAsJsonArray(), "Id", id);
            if (m != null) return m;
        }
        return null;
    }

    private static double credit(StoreBackend b, CartRoutes.Cart cart) {
        String email = cart.client == null ? null : SearchRoutes.text(cart.client, "Email");
        JsonObject c = email == null ? null : find(data(b).getAsJsonArray("CustomerCredits"), "Email", email);
        return c == null ? 0 : c.get("AvailableCredit").getAsDouble();
    }

    /** The cart's Payment in Cart.extra, created empty when missing. */
    private static JsonObject payment(CartRoutes.Cart cart) {
        if (!cart.extra.has("Payment")) {
            JsonObject p = new JsonObject();
            p.add("SelectedPaymentMethods", new JsonArray());
            p.add("GiftCards", new JsonArray());
            p.add("SpecialGiftCards", new JsonArray());
            p.add("CreditCards", new JsonArray());
            cart.extra.add("Payment", p);
        }
        return cart.extra.getAsJsonObject("Payment");
    }

    // ---------------------------------------------------------------------------------------
    // Order

    /** PlaceOrder {CartId, CreditCards: [CreditCard]}: the paid cart becomes an order and is emptied. */
    private static StoreBackend.Reply placeOrder(StoreBackend b, StoreBackend.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        CartRoutes.Cart cart = CartRoutes.existing(SearchRoutes.text(body, "CartId"));
        if (cart == null || cart.items.isEmpty()) return StoreBackend.error(400, "EmptyCart", "Seu carrinho está vazio.");
        JsonObject order;
        synchronized (b) {
            if (cart.client == null) return StoreBackend.error(400, "NoClient", "Informe seus dados para finalizar a compra.");
            JsonObject payment = payment(cart);
            JsonArray selected = payment.getAsJsonArray("SelectedPaymentMethods");
            double total = total(cart);
            double paid = 0;
            for (JsonElement g : payment.getAsJsonArray("GiftCards")) paid += g.getAsJsonObject().get("Value").getAsDouble();
            for (JsonElement s : selected) paid += s.getAsJsonObject().getAsJsonObject("SelectedInstallment").get("Total").getAsDouble();
            if (paid + EPSILON < total) return StoreBackend.error(400, "NoPayment", "Escolha a forma de pagamento.");
            for (CartRoutes.Item item : cart.items) {
                JsonObject product = SearchRoutes.product(b, item.productId);
                if (stock(product, item) < item.quantity) {
                    return StoreBackend.error(400, "OutOfStock", "O produto " + SearchRoutes.text(product, "Name") + " não está mais disponível na quantidade escolhida.");
                }
            }
            JsonArray cards = array(body, "CreditCards");
            int card = 0;
            for (JsonElement s : selected) {
                JsonObject method = s.getAsJsonObject();
                if (method.get("Regex") == null) continue;
                // a card method needs a card whose number the method accepts
                JsonObject c = card < cards.size() ? cards.get(card++).getAsJsonObject() : null;
                String number = c == null ? null : SearchRoutes.text(c, "CardNumber");
                if (number == null || !number.replaceAll("\\D", "").matches(method.get("Regex").getAsString())) {
                    return StoreBackend.error(400, "InvalidCard", "Cartão inválido para " + SearchRoutes.text(method, "Name") + ".");
                }
                if (data(b).getAsJsonArray("DeclinedCards").contains(new com.google.gson.JsonPrimitive(number.replaceAll("\\D", "")))) {
                    return declined(cart);
                }
            }
            order = order(b, cart, selected, total);
            OrderRoutes.orders(b).add(order);
            SubscriptionRoutes.subscribe(b, CartRoutes.toJson(cart), SearchRoutes.text(order, "OrderId"));
            cart.items.clear();
            cart.extra.remove("Payment");
        }
        return StoreBackend.json(200, order);
    }

    private static int stock(JsonObject product, CartRoutes.Item item) {
        for (JsonElement sku : product.getAsJsonArray("Skus")) {
            if (!item.skuId.equals(SearchRoutes.text(sku.getAsJsonObject(), "Id"))) continue;
            for (JsonElement seller : sku.getAsJsonObject().getAsJsonArray("Sellers")) {
                if (item.sellerId.equals(SearchRoutes.text(seller.getAsJsonObject(), "Id"))) return seller.getAsJsonObject().get("Quantity").getAsInt();
            }
        }
        return 0;
    }

    /** A declined payment: an order of status Fail with the cart and the bank's message. */
    private static StoreBackend.Reply declined(CartRoutes.Cart cart) {
        JsonObject json = CartRoutes.toJson(cart);
        JsonObject message = new JsonObject();
        message.addProperty("Code", 402);
        message.addProperty("Message", "Pagamento recusado pela operadora do cartão. Tente outro cartão.");
        json.getAsJsonArray("Messages").add(message);
        JsonObject order = new JsonObject();
        order.addProperty("Status", "Fail");
        order.add("Cart", json);
        return StoreBackend.json(200, order);
    }

    private static JsonObject order(StoreBackend b, CartRoutes.Cart cart, JsonArray selected, double total) {
        JsonObject cartJson = CartRoutes.toJson(cart);
        long last = 0;
        for (JsonElement e : OrderRoutes.orders(b)) {
            try {
                last = Math.max(last, Long.parseLong(SearchRoutes.text(e.getAsJsonObject(), "OrderId")));
            } catch (NumberFormatException notNumeric) {
                // other ids don't take part in the numbering
            }
        }
        String id = String.valueOf(last + 1);
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", id);
        order.addProperty("CreateDate", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        order.addProperty("Status", "payment-pending");
        order.addProperty("StatusDescription", "Aguardando pagamento");
        order.addProperty("Total", total);
        // the cart as the orders keep it: its client names who placed the order, Logged as the cart had it
        JsonObject placed = new JsonObject();
        for (String key : new String[]{"Id", "Client", "Logged", "Items", "TotalOfProducts", "TotalShipping", "Discount", "Total"}) placed.add(key, cartJson.get(key));
        order.add("Cart", placed);
        JsonArray products = new JsonArray();
        for (JsonElement e : cartJson.getAsJsonArray("Items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject seller = new JsonObject();
            for (String key : new String[]{"Quantity", "Price", "ListPrice"}) seller.add(key, item.get(key));
            seller.add("Id", item.get("SellerId"));
            seller.add("Name", item.get("SellerName"));
            JsonObject sku = new JsonObject();
            sku.add("Id", item.get("SkuId"));
            sku.add("Name", item.get("Name"));
            sku.add("Sellers", new JsonArray());
            sku.getAsJsonArray("Sellers").add(seller);
            JsonArray images = new JsonArray();
            if (item.has("Image")) images.add(item.get("Image"));
            sku.add("Images", images);
            JsonObject product = new JsonObject();
            for (String key : new String[]{"Id", "RealId", "Name", "Quantity"}) product.add(key, item.get(key));
            product.add("Skus", new JsonArray());
            product.getAsJsonArray("Skus").add(sku);
            products.add(product);
        }
        order.add("Products", products);
        JsonArray paymentData = new JsonArray();
        JsonArray apps = new JsonArray();
        boolean slip = false;
        for (JsonElement e : selected) {
            JsonObject method = e.getAsJsonObject();
            int type = method.get("Type").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("Type", type);
            if (type == 4) {
                slip = true;
                // 47 digits: the bank's line, then the amount in cents
                data.addProperty("BankSlipCode", "341917900101043510047910201500081" + String.format("%014d", Math.round(total * 100)));
                data.addProperty("SuccessMessage", "Pague o boleto até o vencimento para concluir seu pedido.");
                data.addProperty("Url", b.origin() + "/orders/bankslip/" + id + ".pdf");
            }
            paymentData.add(data);
            if (type == 21 || type == 24) apps.add(digital(id, type));
            int checkout = SearchRoutes.integer(find(data(b).getAsJsonArray("PaymentMethods"), "Id", method.get("Id").getAsString()), "TransparentCheckout", 0);
            if (checkout != 0) {
                JsonObject transparent = new JsonObject();
                transparent.addProperty("Id", "pref-" + id);
                transparent.addProperty("Type", checkout);
                transparent.addProperty("Url", b.origin() + "/checkout/" + id);
                order.add("TransparentCheckout", transparent);
            }
        }
        order.add("PaymentData", paymentData);
        order.add("PaymentAuthorizationAppCollection", apps);
        // a PIX / AME code or a bank slip is paid later: its order awaits the payment
        if (apps.isEmpty() && !slip) {
            order.addProperty("Status", "payment-approved");
            order.addProperty("StatusDescription", "Pagamento aprovado");
        }
        return order;
    }

    /** The code the client pays a PIX or AME order with; it expires in 30 minutes. */
    private static JsonObject digital(String orderId, int type) {
        JsonObject payload = new JsonObject();
        payload.addProperty("Code", "00020126580014BR.GOV.BCB.PIX0136" + orderId + "-standin5204000053039865802BR6304ABCD");
        payload.addProperty("QRCodeBase64Image", java.util.Base64.getEncoder().encodeToString(("qr " + orderId).getBytes(StandardCharsets.UTF_8)));
        payload.addProperty("ExpiresAt", Instant.now().plus(30, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString());
        payload.addProperty("PaymentId", "pay-" + orderId);
        payload.addProperty("TransactionId", "tx-" + orderId);
        JsonObject app = new JsonObject();
        app.addProperty("AppName", type == 21 ? "Pix" : "AME Digital");
        app.add("AppPayload", payload);
        return app;
    }

    private static StoreBackend.Reply pixStatus(StoreBackend b, String transactionId) {
        synchronized (b) {
            for (JsonElement e : OrderRoutes.orders(b)) {
                for (JsonElement app : array(e.getAsJsonObject(), "PaymentAuthorizationAppCollection")) {
                    JsonObject payload = app.getAsJsonObject().getAsJsonObject("AppPayload");
                    if (transactionId.equals(SearchRoutes.text(payload, "TransactionId"))) return status(e.getAsJsonObject());
                }
            }
        }
        return status(null);
    }

    /** DigitalPaymentStatus {Status}: "finished" once paid, "failed" once canceled, else "waiting". */
    private static StoreBackend.Reply status(JsonObject order) {
        if (order == null) return StoreBackend.error(404, "OrderNotFound", "Pagamento não encontrado.");
        JsonObject status = new JsonObject();
        status.addProperty("Status", switch (SearchRoutes.text(order, "Status")) {
            case "payment-approved" -> "finished";
            case "canceled" -> "failed";
            default -> "waiting";
        });
        return StoreBackend.json(200, status);
    }

    // ---------------------------------------------------------------------------------------

    private static JsonObject order(StoreBackend b, String id) {
        synchronized (b) {
            return id == null ? null : find(OrderRoutes.orders(b), "OrderId", id);
        }
    }

    private static JsonObject data(StoreBackend b) {
        return b.doc("payments");
    }

    private static double total(CartRoutes.Cart cart) {
        return CartRoutes.toJson(cart).get("Total").getAsDouble();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(SearchRoutes.text(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
