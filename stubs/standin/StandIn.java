// Stand-in for the game's servers (files, platform API, pay, login server) on this machine.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

/**
 * Stand-in for the game's servers, on this machine (127.0.0.1). It answers from what it holds:
 * the game's files (GameFiles) and the platform API (PlatformApi). Each further group of endpoints
 * is a class in this package with a {@code register(HttpServer)} method, added to start() with one line.
 * Run from the project root: {@code java -cp target/classes standin.StandIn [port]} (default 8765).
 */
public class StandIn {
    /** When set, each request is printed. */
    public static boolean verbose;

    /** Starts the server on the port (0: any free port); getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        new GameFiles(Paths.get("stubs/standin/www")).register(server);
        PlatformApi.register(server);
        EventApi.register(server);
        PayApi.register(server);
        LoginServerApi.register(server);
        server.start();
        return server;
    }

    static void log(String line) {
        if (verbose) {
            System.out.println("[stand-in] " + line);
        }
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
