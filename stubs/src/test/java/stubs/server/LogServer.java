package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics log server (https://api-log.example/am): keeps each event it accepts,
 * in order, and can be made to refuse the next requests.
 */
public final class LogServer {
    static final List<JSONObject> events = new ArrayList<>();
    static int failuresToGive;
    static int requests;

    static void handle(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        synchronized (LogServer.class) {
            requests++;
            if (!"POST".equals(exchange.getRequestMethod()) || !"/am".equals(exchange.getRequestURI().getPath())) {
                StubServer.respond(exchange, 404, "unknown call");
                return;
            }
            if (failuresToGive > 0) {
                failuresToGive--;
                StubServer.respond(exchange, 503, "unavailable");
                return;
            }
            try {
                events.add(new JSONObject(body));
            } catch (JSONException e) {
                StubServer.respond(exchange, 400, "not JSON: " + e.getMessage());
                return;
            }
            LogServer.class.notifyAll();
        }
        StubServer.respond(exchange, 200, "{\"result\":\"ok\"}");
    }

    /** The events received so far, oldest first. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The events received so far whose action "t" is the given one. */
    public static synchronized List<JSONObject> events(String action) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (action.equals(event.optString("t"))) found.add(event);
        }
        return found;
    }

    /** All requests that reached the server, refused or not. */
    public static synchronized int requests() {
        return requests;
    }

    /** Answers the next n requests with 503. */
    public static synchronized void failNext(int n) {
        failuresToGive = n;
    }

    public static synchronized void reset() {
        events.clear();
        failuresToGive = 0;
        requests = 0;
    }

    private LogServer() {
    }
}
