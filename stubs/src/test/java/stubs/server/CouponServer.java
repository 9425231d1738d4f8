package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the coupon server (https://api-coupon.example/coupon/...): keeps the coupons it was
 * given and who used each, redeems a code once, and records each customer-service question.
 * Answers {"result": true|false, "message": "..."}.
 */
public final class CouponServer {
    static final Map<String, String> rewards = new HashMap<>();
    static final Map<String, JSONObject> uses = new HashMap<>();
    static final List<JSONObject> questions = new ArrayList<>();
    static int requests;
    static int failuresToGive;

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject request;
        try {
            request = new JSONObject(StubServer.body(exchange));
        } catch (JSONException e) {
            StubServer.respond(exchange, 400, "not JSON: " + e.getMessage());
            return;
        }
        String code = request.optString("coupon_code");
        boolean result;
        String message;
        synchronized (CouponServer.class) {
            requests++;
            if (failuresToGive > 0) {
                failuresToGive--;
                StubServer.respond(exchange, 503, "unavailable");
                return;
            }
            if ("/coupon/use".equals(path)) {
                result = rewards.containsKey(code) && !uses.containsKey(code);
                if (result) {
                    uses.put(code, request);
                    message = "Coupon " + code + " redeemed: " + rewards.get(code);
                } else if (rewards.containsKey(code)) {
                    message = "Coupon " + code + " was already used";
                } else {
                    message = "Coupon " + code + " does not exist";
                }
            } else if ("/coupon/question".equals(path)) {
                questions.add(request);
                result = true;
                message = "Question #" + questions.size() + " about coupon " + code + " received";
            } else {
                StubServer.respond(exchange, 404, "unknown call");
                return;
            }
        }
        try {
            StubServer.respond(exchange, 200, new JSONObject().put("result", result).put("message", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a coupon that can be redeemed once for the reward. */
    public static synchronized void give(String code, String reward) {
        rewards.put(code, reward);
    }

    /** The redemption request that used the code, or null while it is unused. */
    public static synchronized JSONObject use(String code) {
        return uses.get(code);
    }

    /** The customer-service requests received so far, oldest first. */
    public static synchronized List<JSONObject> questions() {
        return new ArrayList<>(questions);
    }

    /** All requests that reached the server. */
    public static synchronized int requests() {
        return requests;
    }

    /** Answers the next n requests with 503. */
    public static synchronized void failNext(int n) {
        failuresToGive = n;
    }

    public static synchronized void reset() {
        failuresToGive = 0;
        rewards.clear();
        uses.clear();
        questions.clear();
        requests = 0;
    }

    private CouponServer() {
    }
}
