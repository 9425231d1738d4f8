package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the LiveOps back end (https://api-liveops.example) and the popup click tracker
 * (https://api.service.example/v1/referrallink/noticelink). Keeps users (by ad id and puid, with
 * their targeting data, push token and push-enable flag; a device's push state before any login
 * goes to the user who then logs in from it), conversions, ad-id changes, popup
 * campaigns by space key, and the clicks tracked; answers from that state. The next requests can
 * be made to fail: the back end then answers code 1, the click tracker HTTP 503.
 */
public final class LiveOpsServer {
    static final List<JSONObject> users = new ArrayList<>();
    static final List<JSONObject> conversions = new ArrayList<>();
    static final List<String> adidChanges = new ArrayList<>();
    static final Map<String, JSONArray> popups = new LinkedHashMap<>();
    static final List<Map<String, String>> clicks = new ArrayList<>();
    static final Map<String, Integer> requests = new HashMap<>();
    static int failuresToGive;

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StubServer.body(exchange);
        JSONObject answer;
        synchronized (LiveOpsServer.class) {
            requests.merge(path, 1, Integer::sum);
            if (path.equals("/v1/referrallink/noticelink")) {
                if (failuresToGive > 0) {
                    failuresToGive--;
                    StubServer.respond(exchange, 503, "unavailable");
                    return;
                }
                Map<String, String> click = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    click.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                clicks.add(click);
                exchange.getResponseHeaders().set("Location", "https://api.service.example/landing?ck=" + click.get("ck"));
                StubServer.respond(exchange, 302, "");
                return;
            }
            try {
                if (failuresToGive > 0) {
                    failuresToGive--;
                    answer = new JSONObject().put("code", 1).put("message", "refused");
                } else {
                    answer = answer(path, new JSONObject(body));
                }
            } catch (JSONException e) {
                StubServer.respond(exchange, 400, "bad request: " + e.getMessage());
                return;
            }
        }
        StubServer.respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject answer(String path, JSONObject request) throws JSONException {
        JSONObject ok = new JSONObject().put("code", 0);
        JSONObject user = find("adid", request.optString("adid"));
        switch (path) {
            case "/users/login":
                if (user == null || !user.optString("puid", request.getString("puid")).equals(request.getString("puid"))) {
                    user = new JSONObject().put("objectId", UUID.randomUUID().toString()).put("adid", request.getString("adid"));
                    users.add(user);
                }
                user.put("puid", request.getString("puid")).put("uid", request.getString("uid")).put("sessionId", UUID.randomUUID().toString());
                JSONObject answer = new JSONObject(user.toString());
                for (String key : new String[] {"token", "pushEnable"}) answer.remove(key);
                return ok.put("user", answer);
            case "/users/save":
                if (user == null) return new JSONObject().put("code", 404).put("message", "no such user");
                JSONObject data = request.getJSONObject("data");
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    user.put(key, data.get(key));
                }
                return ok;
            case "/users/adid":
                adidChanges.add(request.getString("old_adid") + " -> " + request.getString("new_adid"));
                for (JSONObject each : users) {
                    if (each.getString("adid").equals(request.getString("old_adid"))) each.put("adid", request.getString("new_adid"));
                }
                return ok;
            case "/push/registration":
            case "/push/enable":
                // a device's push state needs no login: kept for the ad id, for the user who logs in from it
                if (user == null) {
                    user = new JSONObject().put("objectId", UUID.randomUUID().toString())
                            .put("adid", request.getString("adid")).putOpt("puid", request.opt("puid"));
                    users.add(user);
                }
                if (path.equals("/push/enable")) user.put("pushEnable", request.getBoolean("enable"));
                else user.put("token", request.getString("token"));
                return ok;
            case "/conversions":
                conversions.add(request);
                return ok;
            case "/popups":
                JSONObject spaces = new JSONObject();
                for (Map.Entry<String, JSONArray> space : popups.entrySet()) spaces.put(space.getKey(), space.getValue());
                return ok.put("popups", spaces);
            default:
                return new JSONObject().put("code", 404).put("message", "unknown call " + path);
        }
    }

    static JSONObject find(String key, String value) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).optString(key).equals(value)) return users.get(i);
        }
        return null;
    }

    /** A copy of the user with this key and value (such as "uid", "u1"), or null. */
    public static synchronized JSONObject user(String key, String value) throws JSONException {
        JSONObject user = find(key, value);
        return user == null ? null : new JSONObject(user.toString());
    }

    public static synchronized List<JSONObject> conversions() {
        return new ArrayList<>(conversions);
    }

    public static synchronized List<String> adidChanges() {
        return new ArrayList<>(adidChanges);
    }

    public static synchronized List<Map<String, String>> clicks() {
        return new ArrayList<>(clicks);
    }

    /** How many requests reached this path, refused or not. */
    public static synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** Adds a popup campaign (campaignId, ck, page or image, deepLink) to the space. */
    public static synchronized void addCampaign(String space, JSONObject campaign) {
        popups.computeIfAbsent(space, s -> new JSONArray()).put(campaign);
    }

    public static synchronized void failNext(int n) {
        failuresToGive = n;
    }

    public static synchronized void reset() {
        users.clear();
        conversions.clear();
        adidChanges.clear();
        popups.clear();
        clicks.clear();
        requests.clear();
        failuresToGive = 0;
    }

    private LiveOpsServer() {
    }
}
