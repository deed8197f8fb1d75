// Stand-in for the game's file server (CDN).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's file server (CDN): a GET of a path answers the file at that path under
 * the root folder, with its exact Content-Length, or 404 when there is none.
 */
public class GameFiles implements HttpHandler {
    private final Path root;

    public GameFiles(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public void register(HttpServer server) {
        server.createContext("/", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            StandIn.log("404 " + path);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        StandIn.log("served " + path + " (" + body.length + " bytes)");
    }
}
