package com.igaworks.coupon.net;

import android.content.Context;

import com.igaworks.core.IgawLogger;
import com.igaworks.core.RequestParameter;
import com.igaworks.interfaces.HttpCallbackListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the coupon server. Each call posts a JSON body on its own thread and hands the answer
 * text to the callback on that thread, or null when the server gave no answer or an error status.
 */
public class CouponHTTPManager {
	static final String COUPON_SERVER = "https://api-coupon.example";
	static final String USE_COUPON_URL = COUPON_SERVER + "/coupon/use";
	static final String QUESTION_URL = COUPON_SERVER + "/coupon/question";

	public void useCoupon(RequestParameter rp, Context context, String couponCode, String userId, String langStr,
			HttpCallbackListener callback) {
		try {
			JSONObject body = new JSONObject();
			body.put("appkey", rp.getAppkey());
			body.put("coupon_code", couponCode);
			body.put("user_id", userId);
			body.put("lang", langStr);
			post(context, USE_COUPON_URL, body, callback);
		} catch (Exception e) {
			IgawLogger.Logging(context, "IGAW_QA", "useCoupon error: " + e, 0);
		}
	}

	/** Sends a customer-service question about a coupon code. */
	public void sendQuestion(RequestParameter rp, Context context, String couponCode, String userId, String question,
			HttpCallbackListener callback) {
		try {
			JSONObject body = new JSONObject();
			body.put("appkey", rp.getAppkey());
			body.put("coupon_code", couponCode);
			body.put("user_id", userId);
			body.put("question", question);
			post(context, QUESTION_URL, body, callback);
		} catch (Exception e) {
			IgawLogger.Logging(context, "IGAW_QA", "sendQuestion error: " + e, 0);
		}
	}

	private void post(final Context context, final String url, final JSONObject body, final HttpCallbackListener callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						text.write(buffer, 0, n);
					}
					answer = text.toString("UTF-8");
					connection.disconnect();
				} catch (Exception e) {
					IgawLogger.Logging(context, "IGAW_QA", "coupon server: " + e, 0);
				}
				callback.callback(answer);
			}
		}).start();
	}
}
