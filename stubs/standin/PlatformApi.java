// Stand-in for the SDK's platform API server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Stand-in for the SDK's platform API ({YXD_HOST}/api/v1.0/...): game init, accounts (email and
 * third-party), verification codes, email binding, customer-service contacts and account deletion.
 * Accounts, codes and tokens live in memory. Each request is a flat JSON object whose {@code sign}
 * is checked with the app's key: lowercase hex MD5 of the sorted non-empty {@code k=v} pairs other
 * than sign, joined by '&', followed by the key. Answers are {"status":…,"message":…,"data":{…}}.
 */
public class PlatformApi {
    /** The one app this stand-in knows; appinfo.properties carries the same id (in gwSecret) and key. */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "standin-app-key";
    /** Status asking the client to offer "create an account" for an unknown third-party account. */
    public static final int NO_ACCOUNT = 50049;

    /** The login areas offered with each login (JSON array text; "[]": none, so no area choice). */
    public static String areaList;

    /** The game's settings that /game/init hands out; a run may change them. */
    public static final Map<String, String> gameSettings = new LinkedHashMap<>();
    /** The pay modes (zfmode, comma-separated) that a login hands out; a run may change them. */
    public static volatile String payModes;

    static final class Account {
        String userId, email = "", password, nickName, token;
        boolean fresh = true;
    }

    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byLink = new HashMap<>();
    static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextUserId = 100000;

    static {
        reset();
    }

    /** Back to the first day: no accounts, codes or tokens, and the default game settings. */
    public static synchronized void reset() {
        byEmail.clear();
        byLink.clear();
        byToken.clear();
        codes.clear();
        areaList = "[]";
        gameSettings.clear();
        payModes = "22";
        gameSettings.put("login_google", "1");
        gameSettings.put("login_facebook", "1");
        gameSettings.put("login_twitter", "1");
        gameSettings.put("register_mode", "1");
        gameSettings.put("sdk_logo", "0");
        gameSettings.put("float_bar", "true");
        gameSettings.put("yxdcoin_switch", "0");
    }

    /** The last code issued for a scene and address (what the mail would have carried). */
    public static synchronized String issuedCode(String scene, String target) {
        return codes.get(scene + ":" + target);
    }

    public static void register(HttpServer server) {
        String[] paths = {"game/init", "user/login/quick", "user/login/email", "user/register/email",
                "user/password/reset", "security/code", "user/email/bind", "customer/info", "user/delete",
                "user/login/google", "user/login/facebook", "user/login/xtwitter", "user/login/instagram",
                "user/login/googleplay"};
        for (final String path : paths) {
            server.createContext("/api/v1.0/" + path, exchange -> serve(exchange, "platform " + path, req -> answer(path, req)));
        }
    }

    /**
     * Reads the request (a signed flat JSON object) and sends what answer makes of it, or a sign or
     * parse error; the label names the endpoint in the log. EventApi and PayApi answer through it too.
     */
    static void serve(HttpExchange exchange, String label, Function<Map<String, String>, String> answer) throws IOException {
        String text;
        try {
            Map<String, String> req = parse(read(exchange.getRequestBody()));
            text = signed(req) ? answer.apply(req) : reply(10001, "sign error", "{}");
        } catch (RuntimeException e) {
            text = reply(10002, "bad request: " + e.getMessage(), "{}");
        }
        StandIn.log(label + " -> " + text);
        send(exchange, "application/json;charset=UTF-8", text);
    }

    static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static synchronized String answer(String path, Map<String, String> req) {
        switch (path) {
            case "game/init":
                return reply(0, "ok", object(gameSettings));
            case "user/login/quick": {
                Account a = byToken.get(req.get("yxdtoken"));
                return a == null ? reply(10010, "login expired", "{}") : loggedIn(a);
            }
            case "user/login/email": {
                Account a = byEmail.get(req.get("email"));
                if (a == null || a.password == null || !a.password.equals(req.get("password"))) {
                    return reply(10011, "wrong email or password", "{}");
                }
                return loggedIn(a);
            }
            case "security/code":
                return sendCode(req);
            case "user/register/email": {
                String email = req.get("email");
                if (byEmail.containsKey(email)) {
                    return reply(10012, "email already registered", "{}");
                }
                if (!takeCode("register", email, req.get("code"))) {
                    return reply(10013, "wrong verification code", "{}");
                }
                Account a = create(req.get("nickName"));
                a.email = email;
                a.password = req.get("password");
                byEmail.put(email, a);
                return loggedIn(a);
            }
            case "user/password/reset": {
                Account a = byEmail.get(req.get("account"));
                if (a == null) {
                    return reply(10014, "no such account", "{}");
                }
                if (!takeCode("password_reset", a.email, req.get("code"))) {
                    return reply(10013, "wrong verification code", "{}");
                }
                a.password = req.get("password");
                return reply(0, "password changed", "{}");
            }
            case "user/email/bind": {
                Account a = byToken.get(req.get("yxdtoken"));
                String email = req.get("email");
                if (a == null) {
                    return reply(10010, "login expired", "{}");
                }
                if (byEmail.containsKey(email)) {
                    return reply(10012, "email already registered", "{}");
                }
                if (!takeCode("bind_email", email, req.get("code"))) {
                    return reply(10013, "wrong verification code", "{}");
                }
                a.email = email;
                byEmail.put(email, a);
                return reply(0, "email bound", "{\"email\":" + quote(email) + "}");
            }
            case "customer/info":
                return reply(0, "ok", "{\"Facebook\":{\"status\":1,\"msg\":\"fb.example/standin.game\"},"
                        + "\"Twitter\":{\"status\":1,\"msg\":\"@standin_game\"}}");
            case "user/delete": {
                Account a = byToken.remove(req.get("yxdtoken"));
                if (a == null) {
                    return reply(10010, "login expired", "{}");
                }
                byEmail.values().remove(a);
                byLink.values().remove(a);
                return reply(0, "account deleted", "{}");
            }
            default:
                return thirdParty(path.substring("user/login/".length()), req);
        }
    }

    /** Code scenes: register needs a new address, password_reset a known one, bind_email a login. */
    private static String sendCode(Map<String, String> req) {
        String scene = req.get("scene");
        String target = req.get("target");
        if (!"mail".equals(req.get("way")) || target == null || !target.contains("@")) {
            return reply(10015, "invalid address", "{}");
        }
        if ("register".equals(scene) && byEmail.containsKey(target)) {
            return reply(10012, "email already registered", "{}");
        }
        if ("password_reset".equals(scene) && !byEmail.containsKey(target)) {
            return reply(10014, "no such account", "{}");
        }
        if ("bind_email".equals(scene) && !byToken.containsKey(req.get("yxdtoken"))) {
            return reply(10010, "login expired", "{}");
        }
        codes.put(scene + ":" + target, String.format("%06d", random.nextInt(1000000)));
        return reply(0, "code sent", "{}");
    }

    private static boolean takeCode(String scene, String target, String code) {
        String key = scene + ":" + target;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The account is found by the provider's user: the uid, else the one behind the token or code. */
    private static String thirdParty(String provider, Map<String, String> req) {
        String id = req.get("uid") != null ? req.get("uid")
                : providerUser(req.get("auth_token") != null ? req.get("auth_token") : req.get("code"));
        if (id == null) {
            return reply(10016, "no account id", "{}");
        }
        String link = provider + ":" + id;
        Account a = byLink.get(link);
        if (a == null) {
            if (!"1".equals(req.get("auto_create"))) {
                return reply(NO_ACCOUNT, "no game account for this " + provider + " login; create one?", "{}");
            }
            String name = req.get("user_name");
            a = create(name != null ? name : provider + "_" + id.substring(0, Math.min(6, id.length())));
            byLink.put(link, a);
            String email = req.get("email");
            if (email != null && !byEmail.containsKey(email)) {
                a.email = email;
                byEmail.put(email, a);
            }
        }
        return loggedIn(a);
    }

    /**
     * The user that the provider would name for a token or code: the stand-in Twitter and Play Games
     * SDKs issue "{consumer key or client id}:{user}:{count}", fresh at each sign-in. Others stand
     * for themselves.
     */
    private static String providerUser(String tokenOrCode) {
        String[] parts = tokenOrCode == null ? new String[0] : tokenOrCode.split(":");
        return parts.length == 3 ? parts[1] : tokenOrCode;
    }

    private static Account create(String nickName) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.nickName = nickName;
        a.token = "yx" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        byToken.put(a.token, a);
        return a;
    }

    private static String loggedIn(Account a) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("user_id", a.userId);
        data.put("email", a.email);
        data.put("yxdtoken", a.token);
        data.put("nick_name", a.nickName);
        data.put("new_user", a.fresh ? "1" : "0");
        data.put("area_list", areaList);
        data.put("area_switch", "[]".equals(areaList) ? "0" : "1");
        data.put("last_area_code", "");
        data.put("zfmode", payModes);
        a.fresh = false;
        return reply(0, "ok", object(data));
    }

    static boolean signed(Map<String, String> req) {
        if (!APP_ID.equals(req.get("app_id")) || req.get("sign") == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(req).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb.append(APP_KEY).toString()).equals(req.get("sign"));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String reply(int status, String message, String data) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + ",\"data\":" + data + "}";
    }

    static String object(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A flat JSON object whose values are strings (numbers and literals are kept as their text). */
    static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();
        int[] at = {skip(json, 0)};
        expect(json, at, '{');
        while (json.charAt(at[0] = skip(json, at[0])) != '}') {
            String key = string(json, at);
            at[0] = skip(json, at[0]);
            expect(json, at, ':');
            at[0] = skip(json, at[0]);
            String value;
            if (json.charAt(at[0]) == '"') {
                value = string(json, at);
            } else {
                int end = at[0];
                while (",} \n\r\t".indexOf(json.charAt(end)) < 0) {
                    end++;
                }
                value = json.substring(at[0], end);
                at[0] = end;
            }
            map.put(key, "null".equals(value) ? null : value);
            at[0] = skip(json, at[0]);
            if (json.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
        return map;
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static void expect(String s, int[] at, char c) {
        if (s.charAt(at[0]) != c) {
            throw new IllegalArgumentException("expected " + c + " at " + at[0]);
        }
        at[0]++;
    }

    private static String string(String s, int[] at) {
        expect(s, at, '"');
        StringBuilder sb = new StringBuilder();
        for (char c; (c = s.charAt(at[0]++)) != '"'; ) {
            if (c == '\\') {
                char e = s.charAt(at[0]++);
                if (e == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                } else {
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
