// Stand-in for the platform API's role-event and notice endpoints.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform API's role-event and notice endpoints: {YXD_HOST}/api/v1.0/upevent/role/
 * {register,login,roleinfo} keep each signed event they receive (a run or test reads them back), and
 * {YXD_HOST}/api/game/policyinfo answers the notice it holds for the request's {@code kind}.
 * Requests are signed as PlatformApi checks them.
 */
public class EventApi {

    /** One role event as it arrived: the endpoint ("register", "login", "roleinfo") and its fields. */
    public static final class RoleEvent {
        public final String path;
        public final Map<String, String> fields;

        RoleEvent(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    /** The notices by kind: {title, content}. */
    public static final Map<String, String[]> notices = new LinkedHashMap<>();
    private static final List<RoleEvent> received = new CopyOnWriteArrayList<>();

    static {
        notices.put("1", new String[]{"Terms of Service", "By playing you agree to these terms."});
        notices.put("2", new String[]{"Privacy Policy", "We keep your account id and game progress."});
    }

    /** The role events received so far, in order. */
    public static List<RoleEvent> received() {
        return new ArrayList<>(received);
    }

    public static void clear() {
        received.clear();
    }

    public static void register(HttpServer server) {
        for (final String path : new String[]{"register", "login", "roleinfo"}) {
            server.createContext("/api/v1.0/upevent/role/" + path, exchange -> PlatformApi.serve(exchange,
                    "event upevent/role/" + path, req -> {
                        received.add(new RoleEvent(path, req));
                        return PlatformApi.reply(0, "ok", "{}");
                    }));
        }
        server.createContext("/api/game/policyinfo", exchange -> PlatformApi.serve(exchange, "event policyinfo", EventApi::notice));
    }

    private static String notice(Map<String, String> req) {
        String[] notice = notices.get(req.get("kind"));
        return notice == null ? PlatformApi.reply(10020, "no notice of kind " + req.get("kind"), "{}")
                : PlatformApi.reply(0, "ok", "{\"Title\":" + PlatformApi.quote(notice[0])
                + ",\"Content\":" + PlatformApi.quote(notice[1]) + "}");
    }
}
