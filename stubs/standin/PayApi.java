// Stand-in for the SDK's pay server and its web pay page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's pay endpoints ({YXD_HOST}/api/v1.0/pay/...) and the web pay page: it
 * creates orders for logged-in accounts (order/create, xla), checks Google Play receipts against
 * the orders it created (google), and serves each order's web pay page, whose link finishes at the
 * continue_success address. Orders live in memory; requests are signed and answered as PlatformApi's.
 */
public class PayApi {
    /** Where a finished web payment goes; the SDK's web view closes the pay page on it. */
    public static final String CONTINUE_SUCCESS = "https://api-dev.sdk.example/api/continue_success";
    /** Status for a receipt whose purchase names no order created here (the client keeps the purchase). */
    public static final int NO_ORDER = 9;

    private static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private static int nextOrderId = 700001;

    public static void register(HttpServer server) {
        for (final String path : new String[]{"pay/order/create", "pay/xla", "pay/google"}) {
            server.createContext("/api/v1.0/" + path, exchange -> PlatformApi.serve(exchange, "pay " + path,
                    req -> answer(path, req, "http://" + exchange.getRequestHeaders().getFirst("Host"))));
        }
        server.createContext("/pay/page", PayApi::page);
    }

    /** Forgets all orders. */
    public static synchronized void reset() {
        orders.clear();
    }

    /** Test hook: the orders created so far, in order: the request's fields plus order_id and paid ("0"/"1"). */
    public static synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> order : orders.values()) {
            list.add(new LinkedHashMap<>(order));
        }
        return list;
    }

    private static String answer(String path, Map<String, String> req, String host) {
        synchronized (PlatformApi.class) {
            if ("pay/google".equals(path)) {
                return verify(req.get("receipt"));
            }
            if (!PlatformApi.byToken.containsKey(req.get("yxdtoken"))) {
                return PlatformApi.reply(10010, "login expired", "{}");
            }
        }
        for (String key : new String[]{"currency", "product_id", "product_name", "amount", "server_id", "role_id"}) {
            if (req.get(key) == null || req.get(key).isEmpty()) {
                return PlatformApi.reply(10030, "missing " + key, "{}");
            }
        }
        if (Integer.parseInt(req.get("amount")) <= 0) {
            return PlatformApi.reply(10031, "amount must be positive", "{}");
        }
        String orderId;
        synchronized (PayApi.class) {
            orderId = String.valueOf(nextOrderId++);
            Map<String, String> order = new LinkedHashMap<>(req);
            order.remove("sign");
            order.put("order_id", orderId);
            // GWC coins are taken with the order itself.
            order.put("paid", "GWC".equals(req.get("currency")) ? "1" : "0");
            orders.put(orderId, order);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("url", host + "/pay/page?order_id=" + orderId);
        data.put("env", "dev");
        return PlatformApi.reply(0, "ok", PlatformApi.object(data));
    }

    /**
     * The receipt's purchase carries the order in its obfuscated profile id ({"order_id":…}); it
     * must name an order created here for the same product.
     */
    private static synchronized String verify(String receipt) {
        Map<String, String> purchase = PlatformApi.parse(PlatformApi.parse(receipt).get("INAPP_PURCHASE_DATA"));
        String profile = purchase.get("obfuscatedProfileId");
        Map<String, String> order = profile == null ? null : orders.get(PlatformApi.parse(profile).get("order_id"));
        if (order == null || !order.get("product_id").equals(purchase.get("productId"))) {
            return PlatformApi.reply(NO_ORDER, "no such order", "{}");
        }
        order.put("paid", "1");
        return PlatformApi.reply(0, "ok", "{\"order_id\":" + PlatformApi.quote(order.get("order_id")) + "}");
    }

    /** The web pay page of an order: its product and amount, and the link that finishes the payment. */
    private static void page(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String orderId = query == null ? "" : query.replaceFirst("^.*order_id=([^&]*).*$", "$1");
        Map<String, String> order;
        synchronized (PayApi.class) {
            order = orders.get(orderId);
        }
        String body = order == null ? "<html><body><p>No such order.</p></body></html>"
                : "<html><body><p>" + escape(order.get("product_name")) + ": " + escape(order.get("amount"))
                + " " + escape(order.get("currency")) + "</p><a href=\"" + CONTINUE_SUCCESS + "?order_id="
                + orderId + "\">Pay</a></body></html>";
        StandIn.log("pay page " + orderId);
        PlatformApi.send(exchange, "text/html;charset=UTF-8", body);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
