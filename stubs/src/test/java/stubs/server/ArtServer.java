package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the art server (http://static.coupon-res.example/...): serves the placeholder
 * images kept under stubs/art/ by their path, and counts the requests for each path.
 */
public final class ArtServer {
    static final Path ROOT = Paths.get("stubs", "art").toAbsolutePath().normalize();
    static final Map<String, Integer> downloads = new HashMap<>();

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (ArtServer.class) {
            downloads.merge(path, 1, Integer::sum);
        }
        Path file = ROOT.resolve(path.substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            StubServer.respond(exchange, 404, "no such image: " + path);
            return;
        }
        StubServer.respond(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
    }

    /** How many times the path was asked for. */
    public static synchronized int downloads(String path) {
        return downloads.getOrDefault(path, 0);
    }

    public static synchronized void reset() {
        downloads.clear();
    }

    private ArtServer() {
    }
}
