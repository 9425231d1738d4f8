/*
 * Makes one blocking HttpURLConnection call with 10-second connect and read timeouts. It returns
 * the body decoded as UTF-8, or a 3xx status as text. Callers such as
 * HttpsUrlConnectionThreadForLiveOps run it on their own thread.
 */
package com.igaworks.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the libraries' HTTP clients: one request, its answer as text.
 */
public class CommonHttpManager {
    /**
     * Applied to connecting and to reading separately, so each phase has its own 10-second limit.
     */
    static final int TIMEOUT_MILLIS = 10000;

    public CommonHttpManager() {
    }

    /**
     * Blocking. A redirect that is not followed gives its status code as the text ("302").
     *
     * @param body null for none
     * @throws IOException on a network error or an answer other than 2xx/3xx
     */
    public static String request(String address, boolean post, String contentType, String body, boolean followRedirects) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestMethod(post ? "POST" : "GET");
            // A null body skips output entirely, as a GET needs; the content type is set only when
            // there is a body.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // A 3xx reaches here when redirects are not followed, or when HttpURLConnection
            // declines one, such as a switch between http and https; the caller then gets text
            // such as "302" instead of a body.
            if (status >= 300 && status < 400) {
                return String.valueOf(status);
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to end of stream in 4 KB chunks, then decodes all the bytes at once, so a
            // multi-byte character split across chunks stays whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            // Runs on every path, including the early 3xx return and thrown errors.
            connection.disconnect();
        }
    }
}
