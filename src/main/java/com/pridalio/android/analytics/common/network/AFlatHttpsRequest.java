/*
 * Sends RequestData's JSON text as a UTF-8 POST body to the configured host and returns the body
 * of a 2xx answer; every other outcome is an IOException. The timeout is read from Settings on
 * each send.
 */
package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.model.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs one event's JSON to the analytics server. The "httpTimeout" setting is in seconds.
 */
public class AFlatHttpsRequest {
    final RequestData mData;
    final String mServerHost;

    public AFlatHttpsRequest(RequestData data, String serverHost) {
        mData = data;
        mServerHost = serverHost;
    }

    /**
     * @return the response body of a 2xx answer
     * @throws IOException on a network error or any other status
     */
    public String send() throws IOException {
        // Seconds become milliseconds: a setting of "30" gives 30,000 ms for connecting and for
        // reading each; a non-numeric setting throws NumberFormatException, which is not an
        // IOException.
        int timeout = Integer.parseInt(Settings.getInstance().getObjectForKey(Settings.KEY_TIME_OUT)) * 1000;
        HttpURLConnection connection = (HttpURLConnection) new URL(mServerHost).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(mData.getJsonData().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Integer division keeps 200 through 299: 204/100 is 2 and passes, while 301/100 is 3
            // and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + mServerHost);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Chunks are gathered first and decoded once, so a UTF-8 character split between reads
            // stays whole.
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown status error.
            connection.disconnect();
        }
    }
}
