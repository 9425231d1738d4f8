/*
 * Builds the request body from a string map, either as one JSON object or as a URL-encoded form,
 * then makes one blocking call through CommonHttpManager on this thread and passes the resulting
 * text to the callback. POST sends the body with a matching content type; any other method value
 * appends the body to the URL as a query string. Whenever a callback is set it is called once per
 * run, with "" when building or sending threw.
 */
package com.igaworks.liveops.net;

import android.content.Context;
import android.util.Log;

import com.igaworks.interfaces.HttpCallbackListener;
import com.igaworks.net.CommonHttpManager;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request on its own thread (method 1 = POST, else GET) and hands the callback the
 * answer's text, "302" for a redirect (not followed unless asked), or "" when the request failed.
 */
public class HttpsUrlConnectionThreadForLiveOps extends Thread {
    /**
     * Only this value selects POST; every other method value falls to the GET branch.
     */
    public static final int POST = 1;
    private final int method;
    private final String url;
    private final HashMap<String, String> params;
    private final HttpCallbackListener callback;
    private final boolean asJson;
    private final boolean followRedirects;

    /**
     * @param asJson the parameters go as a JSON object rather than as a form
     */
    public HttpsUrlConnectionThreadForLiveOps(Context context, int method, String url, HashMap<String, String> params, HttpCallbackListener callback, boolean asJson, boolean followRedirects) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.asJson = asJson;
        this.followRedirects = followRedirects;
    }

    @Override
    public void run() {
        // Stays "" when anything below throws, so the callback still runs and can tell a failure
        // from an answer.
        String result = "";
        try {
            String body;
            if (asJson) {
                body = new JSONObject(params).toString();
            } else {
                StringBuilder form = new StringBuilder();
                // HashMap order is unspecified, so the order of pairs in the form can vary; the
                // pair "a b" → "x&y" becomes a+b=x%26y, and a null value is sent as the text null.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                body = form.toString();
            }
            // A GET carries neither a content type nor a body; its parameters travel only in the
            // query string after "?".
            result = method == POST
                    ? CommonHttpManager.request(url, true, asJson ? "application/json" : "application/x-www-form-urlencoded", body, followRedirects)
                    : CommonHttpManager.request(url + "?" + body, false, null, null, followRedirects);
        } catch (Exception e) {
            Log.e("LiveOps", "request to " + url + " failed: " + e);
        }
        if (callback != null) {
            callback.callback(result);
        }
    }
}
