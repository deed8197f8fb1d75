// Stand-in for the game's login server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's login server ({core_url}login-server/...), which the channel plug-in
 * asks after the SDK login: {@code login/<package token>} verifies a login and answers the
 * account's comp_uid and client switches, {@code pay/order/<package token>} takes a game order,
 * {@code v2/reportAd} keeps ad-attribution (deferred link) reports. In memory; each request is
 * a flat JSON object, each answer {"code":…,"message":…,"data":{…}}.
 */
public class LoginServerApi {
    /** The ad gift sent with each login: 1 lets the game load its rewarded video. */
    public static int adGift;
    /** The game's products that can be ordered. */
    public static final Set<String> products = new HashSet<>();
    /** Each verified login as "package token:uid", each order and ad report body, as they arrived. */
    public static final List<String> logins = new CopyOnWriteArrayList<>();
    public static final List<String> orders = new CopyOnWriteArrayList<>();
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    private static final Map<String, String> compUids = new HashMap<>();
    private static int nextOrder;

    static {
        reset();
    }

    public static synchronized void reset() {
        adGift = 1;
        products.clear();
        products.addAll(Arrays.asList("1001", "1002"));
        logins.clear();
        orders.clear();
        reports.clear();
        compUids.clear();
        nextOrder = 1;
    }

    public static void register(HttpServer server) {
        for (final String path : new String[]{"login/", "pay/order/", "v2/reportAd"}) {
            server.createContext("/login-server/" + path, exchange -> handle(exchange, path));
        }
    }

    private static void handle(HttpExchange exchange, String path) throws IOException {
        String uri = exchange.getRequestURI().getPath();
        String token = uri.substring(uri.indexOf(path) + path.length());
        String body = PlatformApi.read(exchange.getRequestBody());
        String answer;
        try {
            answer = answer(path, token, PlatformApi.parse(body), body);
        } catch (RuntimeException e) {
            answer = reply(1002, "bad request: " + e.getMessage(), "null");
        }
        StandIn.log("login-server " + path + token + " -> " + answer);
        PlatformApi.send(exchange, "application/json;charset=UTF-8", answer);
    }

    private static synchronized String answer(String path, String token, Map<String, String> req, String body) {
        if (path.equals("v2/reportAd")) {
            reports.add(body);
            return reply(0, "ok", "null");
        }
        if (token.isEmpty()) {
            return reply(1001, "no package token", "null");
        }
        if (path.equals("login/")) {
            String uid = req.get("uid");
            if (uid == null || req.get("yxdtoken") == null) {
                return reply(1003, "no SDK login", "null");
            }
            logins.add(token + ":" + uid);
            String compUid = compUids.computeIfAbsent(token + ":" + uid, k -> "cu" + (compUids.size() + 1));
            String clientSwitch = "{\"ad_gift\":{\"status\":" + adGift + "}}";
            return reply(0, "ok", "{\"comp_uid\":" + PlatformApi.quote(compUid)
                    + ",\"client_switch\":" + PlatformApi.quote(clientSwitch) + "}");
        }
        orders.add(body);
        if (!products.contains(req.get("product_id"))) {
            return reply(3001, "unknown product", "null");
        }
        return reply(0, "ok", "{\"order_id\":" + PlatformApi.quote(token + "-" + nextOrder++) + "}");
    }

    private static String reply(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":" + PlatformApi.quote(message) + ",\"data\":" + data + "}";
    }
}
