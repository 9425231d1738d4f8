package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the project's servers, in the test JVM: HTTP on :80 and HTTPS on :443 of the
 * loopback address that the hosts file (stubs/net/hosts) gives the fixed host names. Each request
 * goes to the part that stands in for its host. Started once per JVM; stopped by JVM exit.
 */
public final class StubServer {
    static HttpServer http;
    static HttpsServer https;

    /** Call from @Before (not @BeforeClass): by then Robolectric has set up its security providers. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        InetAddress address = InetAddress.getByName("api-log.example");
        HttpHandler handler = StubServer::dispatch;

        http = HttpServer.create(new InetSocketAddress(address, 80), 16);
        http.createContext("/", handler);
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        File p12 = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.p12");
        try (InputStream in = new FileInputStream(p12)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        // Under Robolectric, Conscrypt serves the client's TLS and the JDK's own engine fails on the
        // server side, so the server uses Conscrypt too.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.start();
    }

    static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            switch (host) {
                case "api-log.example":
                    LogServer.handle(exchange);
                    break;
                case "api-coupon.example":
                    CouponServer.handle(exchange);
                    break;
                case "api-liveops.example":
                case "api.service.example":
                    LiveOpsServer.handle(exchange);
                    break;
                case "static.coupon-res.example":
                    ArtServer.handle(exchange);
                    break;
                default:
                    respond(exchange, 404, "no stand-in for " + host);
            }
        } catch (RuntimeException e) {
            respond(exchange, 500, String.valueOf(e));
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void respond(HttpExchange exchange, int status, String text) throws IOException {
        respond(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private StubServer() {
    }
}
